// Stand-in for the PubMatic SDK's error under a third name: the same as ads.AdError2.
package l5;

public class AdError2 extends ads.AdError2 {
    public AdError2(int code, String message) {
        super(code, message);
    }
}
