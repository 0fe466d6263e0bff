// Stand-in for Play Core's TaskCompletionSource (com.google.android.play:core-common): the task its owner completes.
package tasks;

public class PlayTaskSource<T> {
    public final PlayTaskImpl<T> task = new PlayTaskImpl<>();
}
