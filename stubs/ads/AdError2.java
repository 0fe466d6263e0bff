// Stand-in for the PubMatic SDK's error under its MRAID command name: the same as sdk.AdError.
package ads;

public class AdError2 extends sdk.AdError {
    public AdError2(int code, String message) {
        super(code, message);
    }
}
