// Stand-in for Play Core's OnCompleteListener (com.google.android.play:core-common).
package tasks;

public interface OnCompleteListener<T> {
    void onComplete(PlayTask<T> task);
}
