/*
 * Answers small questions about the running app through the application Context from Utils: the
 * configured locale's language code, whether a package is marked debuggable, whether an activity
 * is the Cocos AppActivity by class name, and whether an activity declares a manifest meta-data
 * key. The two package lookups catch NameNotFoundException, print the trace and answer false.
 */
package com.torvotia.general.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Locale;

public class AppUtils {

    public static String getLanguage() {
        Context context = Utils.getContext();
        // Reads the deprecated Configuration.locale field, which holds the primary locale;
        // getLanguage gives its ISO language code, such as "en".
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        return language;
    }

    public static boolean isAppDebug() {

        return isAppDebug(Utils.getContext().getPackageName());
    }

    public static boolean isGameActivity(Activity activity) {
        // Compares the exact runtime class name, ignoring case, so a subclass of that activity
        // does not match.
        return "org.cocos2dx.javascript.AppActivity".equalsIgnoreCase(activity.getClass().getName());
    }

    public static boolean metadataContainsKey(String className, String metadataKey) {
        PackageManager packageManager = Utils.getContext().getPackageManager();
        ComponentName component = new ComponentName(Utils.getContext(), className);
        try {
            ActivityInfo activityInfo = packageManager.getActivityInfo(component, PackageManager.GET_META_DATA);
            Bundle metaData = activityInfo.metaData;
            // A component declared without any meta-data has a null Bundle here, which is treated
            // as the key being absent.
            return metaData != null && metaData.containsKey(metadataKey);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }


    public static boolean isAppDebug(String packageName) {

        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            PackageManager pm = Utils.getContext().getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            // Tests the FLAG_DEBUGGABLE bit, which mirrors the manifest's android:debuggable. An
            // empty name or an unknown package gives false.
            return (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
