// Stand-in for Play Core's review service client (com.google.android.play:review): it has a
// connection only when the Play Store app is installed.
package review;

import android.content.Context;
import android.content.pm.PackageManager;

import logging.PlayLogger;

public class ReviewService {
    public static final String PLAY_STORE_PACKAGE = "com.android.vending";
    public static final PlayLogger logger = new PlayLogger("ReviewService");

    public final Context context;
    public final String packageName;
    public final ReviewConnection connection;

    public ReviewService(Context context) {
        this.context = context;
        this.packageName = context.getPackageName();
        this.connection = isPlayStoreInstalled(context) ? new ReviewConnection() : null;
    }

    private static boolean isPlayStoreInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
