// Stand-in for Play Core's task implementation (com.google.android.play:core-common): completes once
// with a result or an exception and calls its listeners on the main thread, as Play Core does.
package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class PlayTaskImpl<T> extends PlayTask<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final List<OnCompleteListener<T>> listeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    @Override
    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    @Override
    public synchronized T getResult() {
        // Play Core's Task throws here instead: IllegalStateException before completion, and
        // RuntimeExecutionException wrapping the failure after one; this returns null in both
        // cases.
        return result;
    }

    @Override
    public synchronized Exception getException() {
        return exception;
    }

    public void setResult(T value) {
        complete(value, null);
    }

    public void setException(Exception e) {
        complete(null, e);
    }

    @Override
    public PlayTask<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        MAIN.post(() -> listener.onComplete(this));
        return this;
    }

    private void complete(T value, Exception e) {
        List<OnCompleteListener<T>> waiting;
        synchronized (this) {
            if (complete) {
                return;
            }
            complete = true;
            result = value;
            exception = e;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnCompleteListener<T> listener : waiting) {
            MAIN.post(() -> listener.onComplete(this));
        }
    }
}
