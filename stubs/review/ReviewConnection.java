// Stand-in for Play Core's connection to the Play Store's review service (com.google.android.play:review):
// runs each request on its own service thread.
package review;

import android.os.Handler;
import android.os.HandlerThread;

import tasks.PlayTaskSource;

public class ReviewConnection {
    private static Handler handler;

    public void execute(Runnable request, PlayTaskSource<?> source) {
        synchronized (ReviewConnection.class) {
            if (handler == null) {
                HandlerThread thread = new HandlerThread("PlayCore-Review");
                thread.start();
                handler = new Handler(thread.getLooper());
            }
        }
        handler.post(request);
    }
}
