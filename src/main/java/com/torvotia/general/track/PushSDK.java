/*
 * initSDK only writes a log line at error level; the init flag and initTime are left unchanged.
 */
package com.torvotia.general.track;

import android.content.Context;

import com.torvotia.general.utils.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class PushSDK {
    private static final String TAG = "PushSDK.";
    private static final AtomicBoolean init = new AtomicBoolean();
    public static int initTime = 0;

    public static void initSDK(Context context) {
        LogUtils.e(TAG + "initSDK");
    }
}
