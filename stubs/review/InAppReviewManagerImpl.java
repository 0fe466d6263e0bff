// Stand-in for Play Core's review manager implementation (com.google.android.play:review): the
// review service and the main-thread handler on which the review flow's result arrives.
package review;

import android.os.Handler;
import android.os.Looper;

public class InAppReviewManagerImpl implements InAppReviewManager {
    public final ReviewService service;
    public final Handler resultHandler = new Handler(Looper.getMainLooper());

    public InAppReviewManagerImpl(ReviewService service) {
        this.service = service;
    }
}
