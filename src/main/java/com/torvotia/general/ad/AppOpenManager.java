/*
 * Shows the app-open splash ad whenever the whole process returns to the foreground, unless an ad
 * was clicked within the last 30 seconds. setAdClickTime records that click in epoch seconds, and
 * onStart compares the current time with it. An instance must be constructed for onStart to be
 * registered.
 */
package com.torvotia.general.ad;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.ThreadUtils;

public class AppOpenManager implements LifecycleObserver {
    /**
     * Starts at 0, so before any click the gap is the whole epoch time in seconds, and the first
     * foreground start shows the splash.
     */
    private static int adClickTime = 0;

    private static boolean isFirst = true;

    public static void firstSplash() {
        if (isFirst) {
            LogUtils.d("AppOpenManager.Splash");
            isFirst = false;
        }
    }

    /**
     * ProcessLifecycleOwner listens to the whole application life cycle,
     * Activity is just one of the components of the application
     */
    public AppOpenManager() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public static LifecycleOwner getLifecycleOwner() {
        return ProcessLifecycleOwner.get();
    }

    public static void setAdClickTime() {
        adClickTime = (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * LifecycleObserver is called back when the App enters the foreground
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        try {
            //距上次广告点击超过30秒才处理
            int nowTime = (int) (System.currentTimeMillis() / 1000);
            int time = nowTime - adClickTime;
            // With a click at 1000 s, a return at 1030 s gives 30, which is not greater than 30,
            // so no splash. At 1031 s the splash is shown.
            boolean back = (time > 30);
            LogUtils.d("Back to app," + back);

            if (back)
                ThreadUtils.runOnUiThread(AdSDK::showSplash);
        } catch (Exception e) {
            LogUtils.e("AppOpenManager error=" + e);
        }
    }
}
