// Stand-in for the PubMatic SDK's view and device helpers (POBUtils): sizes, positions, orientation, URLs and permissions.
package util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.View;
import android.webkit.URLUtil;

import common.AdSize;

public class AdViewUtils {
    public static AdSize getEndCardSize(Context context) {
        return new AdSize(pixelsToDp(Resources.getSystem().getDisplayMetrics().widthPixels),
                pixelsToDp(Resources.getSystem().getDisplayMetrics().heightPixels));
    }

    /** Marks a creative as rendered: nothing to keep without the SDK's ad cache. */
    public static void setCreativeRendered(boolean rendered, Object creative) {
    }

    public static boolean isInvalidUrl(String url) {
        return !URLUtil.isNetworkUrl(url);
    }

    /** The view's position on screen, in dp. */
    public static int[] getLocationOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new int[]{pixelsToDp(location[0]), pixelsToDp(location[1])};
    }

    public static int pixelsToDp(int pixels) {
        return (int) (pixels / Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dpToPixels(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
