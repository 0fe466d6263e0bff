// Stand-in for Play Core's ReviewException (com.google.android.play:review), under the name the project uses.
package shared;

public class PlayStoreError extends Exception {
    public final int errorCode;

    public PlayStoreError(int errorCode, int source) {
        super("Review Error(" + errorCode + ", source " + source + ")");
        this.errorCode = errorCode;
    }
}
