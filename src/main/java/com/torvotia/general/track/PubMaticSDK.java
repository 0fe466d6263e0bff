/*
 * Points the shared AnalyticsManager at the URL held in a static field, at most once per process,
 * and records the start time in seconds. With URL left at "1", initSDK does nothing.
 */
package com.torvotia.general.track;

import android.content.Context;

import com.torvotia.general.utils.LogUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import analytics.AnalyticsManager;

import analyticsconfig.UrlConfig;

public class PubMaticSDK {
    private static final String TAG = "PubMaticSDK.";
    private static final AtomicBoolean init = new AtomicBoolean();
    public static int initTime = 0;
    public static String URL = "1";

    public static void initSDK(Context context) {
        // The once-only guard is checked after this test, so calls made while URL is "1" do not
        // use it up.
        if (!URL.equals("1")&&!URL.equals("1")) {
            LogUtils.e(TAG + "initSDK,url=" + URL);
            if (init.getAndSet(true)) {
                return;
            }
            initTime = (int) (System.currentTimeMillis() / 1000);
            // Analytics URL config
            UrlConfig urlConfig = new UrlConfig();
            // A malformed URL is logged, and the config is still installed with its url unset.
            try {
                urlConfig.url = new URL(URL);
            } catch (MalformedURLException e) {
                LogUtils.e(TAG + "initSDK,error=" + e);
            }
            AnalyticsManager.getInstance().urlConfig = urlConfig;
        }
    }
}
