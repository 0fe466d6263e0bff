// Stand-in for Play Core's connection to the Play Store's review service (com.google.android.play:review):
// runs each request as it comes; the request completes its task, whose listeners run on the main thread.
package review;

import tasks.PlayTaskSource;

public class ReviewConnection {
    public void execute(Runnable request, PlayTaskSource<?> source) {
        // Play Core binds the Play Store service first.
        request.run();
    }
}
