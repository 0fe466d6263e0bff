// Stand-in for the PubMatic SDK's ad size: width and height in dp.
package common;

public class AdSize {
    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
