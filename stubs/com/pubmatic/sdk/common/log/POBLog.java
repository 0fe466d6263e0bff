// Stand-in for the PubMatic SDK's logger: writes each line to Android's log.
package com.pubmatic.sdk.common.log;

import android.util.Log;

public class POBLog {
    public static void debug(String tag, String format, Object... args) {
        // Always logs, with no level filter as in the real logger.
        Log.d(tag, args.length == 0 ? format : String.format(format, args));
    }

    public static void info(String tag, String format, Object... args) {
        Log.i(tag, args.length == 0 ? format : String.format(format, args));
    }

    public static void error(String tag, String format, Object... args) {
        Log.e(tag, args.length == 0 ? String.valueOf(format) : String.format(format, args));
    }
}
