package com.torvotia.general.track;

import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Every method body is empty, so calls such as initSDK have no effect.
 */
public class AdjustSDK {

    private static final AtomicBoolean init = new AtomicBoolean();
    public static int initTime = 0;

    private static final boolean isOpenAdjust = false;

    public static void initSDK(Context context) {
    }

    public static void adjustLog(String type) {
    }

    public static void adjustLog(String type, Bundle bundle) {
    }

}
