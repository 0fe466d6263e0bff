/*
 * Wraps android.util.Log. d and e print only when AppUtils.isAppDebug reports the package
 * debuggable, checked on every call. v always logs, at error level, under the tag "commonv".
 */
package com.torvotia.general.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "common";

    public static void d(String msg) {
        if (AppUtils.isAppDebug())
            Log.d(TAG, msg);
    }

    public static void e(String msg) {
        if (AppUtils.isAppDebug())
            Log.e(TAG, msg);
    }

    public static void v(String msg) {
        Log.e(TAG+"v", msg);
    }

    public static void d(String taf, String msg) {
        if (AppUtils.isAppDebug())
            Log.d(taf, msg);
    }

    public static void e(String taf, String msg) {
        if (AppUtils.isAppDebug())
            Log.e(taf, msg);
    }

}
