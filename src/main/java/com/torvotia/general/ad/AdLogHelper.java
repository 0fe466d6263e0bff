/*
 * Debug-logs the tag and message joined with no separator.
 */
package com.torvotia.general.ad;

import com.torvotia.general.utils.LogUtils;

public final class AdLogHelper {
    public static void log(String tag, String msg) {
        LogUtils.d(tag + msg);
    }
}
