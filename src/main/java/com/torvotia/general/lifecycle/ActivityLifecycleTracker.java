/*
 * Registers Activity lifecycle callbacks once per process to start the ad and payment SDKs when
 * the game activity is created, and to track the current activity and whether any activity is
 * visible. startTrack has to run before the activities of interest are created, because events
 * that come before registration are never seen. The callbacks write the static fields, and
 * getCurrentActivity and isInBackground read them.
 */
package com.torvotia.general.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adjust.sdk.Adjust;
import com.torvotia.general.AdSDK;
import com.torvotia.general.ad.BannerAdHelper;
import com.torvotia.general.ad.BannerAdHelper2;
import com.torvotia.general.ad.FeedAdHelper;
import com.torvotia.general.ad.InterstitialAdHelper;
import com.torvotia.general.ad.InterstitialAdHelper2;
import com.torvotia.general.ad.NativeAdHelper;
import com.torvotia.general.ad.RewardVideoAdHelper;
import com.torvotia.general.ad.RewardVideoAdHelper2;
import com.torvotia.general.ad.SplashAdHelper;
import com.torvotia.general.track.IapPaySDK;
import com.torvotia.general.utils.AppUtils;
import com.torvotia.general.utils.Config;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ActivityLifecycleTracker {

    /**
     * Guards startTrack so a second call does not register a duplicate set of callbacks.
     */
    private static final AtomicBoolean tracking = new AtomicBoolean();
    /**
     * Started minus stopped activities; zero means none is visible. It is a plain int because
     * lifecycle callbacks run on the main thread.
     */
    private static int activityReferences = 0;
    /**
     * Weak so a destroyed activity can still be garbage-collected; callers of getCurrentActivity
     * must handle null.
     */
    private static WeakReference<Activity> currActivity;

    /**
     * Resumed minus paused activities, clamped so that a pause without a matching resume cannot
     * drive it below zero.
     */
    private static final AtomicInteger foregroundActivityCount = new AtomicInteger(0);

    public static Activity getCurrentActivity() {
        return currActivity != null ? currActivity.get(): null;
    }

    public static boolean isInBackground() {
        return activityReferences == 0;
    }

    public static void startTrack(Application app) {
        if (tracking.getAndSet(true)) {
            return;
        }
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                // Only the game activity triggers setup, so other activities in the app do not
                // initialize the SDKs or issue ad loads.
                if (AppUtils.isGameActivity(activity)) {
                    // SDK init runs first in this sequence, before payment init and every ad load,
                    // and gets empty strings for its two string arguments.
                    AdSDK.initSDK(activity, "", "");
                    IapPaySDK.getInstance().init(activity);
                    SplashAdHelper.loadAd(activity);
                    BannerAdHelper.loadAd(activity);
                    NativeAdHelper.loadAd(activity);
                    InterstitialAdHelper.loadAd(activity);
                    FeedAdHelper.loadAd(activity);
                    RewardVideoAdHelper.loadAd(activity);
                    //备用广告加载
                    BannerAdHelper2.loadAd(activity);
                    InterstitialAdHelper2.loadAd(activity);
                    RewardVideoAdHelper2.loadAd(activity);
                    //配置信息重置可用
                    Config.getInstance().resetAdConfigs();
                }
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                activityReferences++;
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                // Set on resume rather than start, so it holds the activity that most recently
                // came to the foreground.
                currActivity = new WeakReference<>(activity);
                foregroundActivityCount.incrementAndGet();
                // Adjust session tracking follows every activity's resume and pause, not only the
                // game activity's.
                Adjust.onResume();
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                if (foregroundActivityCount.decrementAndGet() < 0)
                    foregroundActivityCount.set(0);
                Adjust.onPause();
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                activityReferences--;
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                // Only the banner and native helpers are hidden on destroy; the other ad helpers
                // are not called here.
                if (AppUtils.isGameActivity(activity)) {
                    BannerAdHelper.hideAd();
                    NativeAdHelper.hideAd();
                }
            }
        });
    }
}
