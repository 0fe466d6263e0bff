// Stand-in for Play Core's Task (com.google.android.play:core-common), under the name the project uses.
package tasks;

public abstract class PlayTask<T> {
    public abstract boolean isSuccessful();

    public abstract T getResult();

    public abstract Exception getException();

    public abstract PlayTask<T> addOnCompleteListener(OnCompleteListener<T> listener);
}
