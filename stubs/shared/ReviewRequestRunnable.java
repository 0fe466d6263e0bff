// Stand-in for Play Core's review request (com.google.android.play:review): the Play Store answers
// with a ReviewInfo whose confirmation intent opens the app's store page.
package shared;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import com.google.android.play.core.review.ReviewInfo;

import review.ReviewService;
import tasks.PlayTaskSource;

public class ReviewRequestRunnable implements Runnable {
    private final ReviewService service;
    private final PlayTaskSource<ReviewInfo> result;

    public ReviewRequestRunnable(ReviewService service, PlayTaskSource<?> request, PlayTaskSource<ReviewInfo> result) {
        this.service = service;
        this.result = result;
    }

    @Override
    public void run() {
        ReviewService.logger.info("requestInAppReview (%s) answered", service.packageName);
        // Play Core gets this intent from the Play Store's review service; here it is built
        // locally.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + service.packageName))
                .setPackage(ReviewService.PLAY_STORE_PACKAGE);
        PendingIntent confirmation = PendingIntent.getActivity(service.context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        result.task.setResult(new ReviewInfo(confirmation, false));
    }
}
