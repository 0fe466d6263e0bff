/*
 * Static helpers that read device and app properties from Android system services, each taking a
 * Context or nothing and returning a plain value. Lookup failures turn into a fallback value, such
 * as -1, "" or false, instead of an exception. Only the advertising id is persisted, through
 * PrefsStore.
 */
package app.stats;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Locale;
import java.util.UUID;

@SuppressLint("QueryPermissionsNeeded")
public class DeviceInfo {

    /**
     * The cached "did" value wins, so the advertising id service is queried only while nothing is
     * stored. On any failure a random UUID is saved and returned, and later calls keep returning
     * it. If the service yields a null id, putValue stores nothing, so the next call queries
     * again.
     */
    public static String getAdvertisingId(Context ctx) {
        String id = PrefsStore.getString("did", null);
        if (id == null) {
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
                id = adInfo.getId();
                PrefsStore.putValue("did", id);
            } catch (Exception e) {
                e.printStackTrace();
                id = UUID.randomUUID().toString();
                PrefsStore.putValue("did", id);
            }
        }
        return id;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context con) {
        // Null, and one specific id value compared below, both become "", so callers never receive
        // null.
        String id = Settings.Secure.getString(con.getContentResolver(), Settings.Secure.ANDROID_ID);
        if ("9774d56d682e549c".equals(id)) {
            return "";
        }
        return id != null ? id : "";
    }

    /**
     * Returns -1 when the package info cannot be read.
     */
    public static long getFirstInstallTime(Context con) {
        long firstInstallTime = -1L;
        try {
            PackageInfo pInfo = con.getPackageManager().getPackageInfo(con.getPackageName(), 0);
            if (pInfo != null) {
                firstInstallTime = pInfo.firstInstallTime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return firstInstallTime;
    }

    /** The active network's type: "wifi", "mobile", "other", or "none" when not connected. */
    public static String getNetworkType(Context con) {
        ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi"
                : info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
    }

    /**
     * Every orientation other than portrait, including an undefined one, is reported as
     * "landscape".
     */
    public static String getOrientation(Context con) {
        return con.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape";
    }


    /**
     * getRealSize includes system bars, and the value follows the current rotation, so height and
     * width swap when the device turns; -1 means no WindowManager was available.
     */
    public static int getScreenHeight(Context con) {
        WindowManager windowManager = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) return -1;
        Point point = new Point();
        windowManager.getDefaultDisplay().getRealSize(point);
        return point.y;
    }

    public static int getScreenWidth(Context con) {
        WindowManager windowManager = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) return -1;

        Point point = new Point();
        windowManager.getDefaultDisplay().getRealSize(point);
        return point.x;
    }

    /**
     * Adds 0.5 before truncating so the result rounds to the nearest dp: 301 px at density 2.0
     * gives 150.5 + 0.5 = 151.
     */
    public static int pxToDp(float px) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }


    /**
     * From API 24 the first entry of the system locale list is used. The name is always rendered
     * in English, for example "English (United States)".
     */
    public static String getLocaleName() {
        Configuration configuration = Resources.getSystem().getConfiguration();
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = configuration.getLocales().get(0);
        } else {
            locale = configuration.locale;
        }
        return locale.getDisplayName(Locale.ENGLISH);
    }

    /**
     * The int versionCode is widened to long; -1 means the package info could not be read.
     */
    public static long getVersionCode(Context con) {
        long versionCode = -1;
        try {
            PackageInfo pInfo = con.getPackageManager().getPackageInfo(con.getPackageName(), 0);
            if (pInfo != null) {
                versionCode = pInfo.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;

    }

    /**
     * Returns false when the package name is empty or the app info is not found.
     */
    public static boolean isDebuggable(Context con) {
        String packageName = con.getPackageName();
        boolean debuggable = false;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                ApplicationInfo appInfo = con.getPackageManager().getApplicationInfo(packageName, 0);
                debuggable = (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return debuggable;
    }
}
