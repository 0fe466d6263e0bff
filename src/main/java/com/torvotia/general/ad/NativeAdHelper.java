/*
 * Keeps one shared NativeAd for the app and drives its load, retry and display through static
 * state. loadAd starts a load only when no ad is cached and none is running. Each attempt in
 * loadMean also schedules a delayed DeferredAdCall through reLoadMean, and onReloadTimeout retries
 * up to a configured limit. showAd puts one shared FrameLayout at the bottom of the current
 * activity and shows the cached ad in it, while showSplashAd starts NativeSplashActivity instead.
 * Outcomes are reported through AdEvent, and closing a shown ad calls hideAd, which destroys it
 * and loads the next one.
 */
package com.torvotia.general.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torvotia.general.AdSDK;
import com.torvotia.general.BaseConfig;
import com.torvotia.general.lifecycle.ActivityLifecycleTracker;
import com.torvotia.general.ui.NativeSplashActivity;
import com.torvotia.general.utils.Config;
import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.SPUtils;
import com.torvotia.general.utils.ThreadUtils;
import com.torvotia.general.utils.Utils;

import java.util.concurrent.atomic.AtomicBoolean;

public class NativeAdHelper {

    private static final int AdType = AdEvent.adTypeNative;
    private static final String AdTypeName = AdEvent.adTypeNameNative;
    private static final String TAG = "NativeAdHelper";
    /**
     * Real placement id of the latest attempt, used in every event this class sends.
     */
    public static String mCodeId;
    @SuppressLint("StaticFieldLeak")
    public static NativeAd mAd;
    @SuppressLint("StaticFieldLeak")
    private static final FrameLayout mParent = new FrameLayout(Utils.getContext());
    /**
     * True while a load is running. It is cleared by a load result, an error, a timeout callback
     * or the retry limit.
     */
    private static final AtomicBoolean mAdLoading = new AtomicBoolean();
    /**
     * Set when an ad arrives and cleared when it is shown, so a shown ad no longer counts as
     * ready.
     */
    private static final AtomicBoolean isLoaded = new AtomicBoolean();
    private static boolean isTimeout = false;
    /**
     * Attempts made by the current load, counting from 1 after the first reLoadMean; it scales the
     * timer and is sent with events.
     */
    private static int reloadNum = 0;
    // Start time of the load still waiting for its ad, 0 when none is; a reload timer set by
    // any other load does nothing.
    private static long loadStartTime = 0;
    /**
     * Seconds used when the time_out config has no value.
     */
    private static int defaultTimeout = 5;
    /**
     * Attempts allowed when the retry_limit config has no value.
     */
    private static int defaultRetryLimit = 2;
    /**
     * Game spot of the latest showAd(String), sent with later events.
     */
    private static String mGameSpot = "";

    public static boolean getReady() {
        return isLoaded.get();
    }

    /**
     * Clearing loadStartTime makes any pending timer of the old load do nothing. A new load starts
     * only if there is a current activity.
     */
    public static void hideAd() {
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
            loadStartTime = 0;
        }
        Activity activity = ActivityLifecycleTracker.getCurrentActivity();
        if (activity == null) {
            return;
        }
        loadAd(activity);
    }

    public static boolean isAdLoaded() {
        // All three must hold: an ad object exists, an ad has arrived in it, and no show has
        // cleared the ready flag yet.
        return mAd != null && mAd.isLoaded() && isLoaded.get();
    }

    public static void loadAd(Activity activity) {
        final String TAG = NativeAdHelper.TAG + "load ";
        // With no placement id configured, nothing is loaded and no event is sent.
        if (BaseConfig.idIsNull("NATIVE_PLACEMENT_ID")) {
            LogUtils.d(TAG + "id is null");
            return;
        }
        if (isAdLoaded()) {
            return;
        }
        // getAndSet lets only one caller start a load; if a load is already running, the flag
        // stays true for it and this call returns.
        if (mAdLoading.getAndSet(true)) {
            return;
        }
        // Any earlier ad, such as one already shown, is destroyed before a new instance is made.
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }
        LogUtils.d(TAG + "ad");
        // This start time identifies the load. Every attempt's events and timer carry it, and
        // onReloadTimeout compares it with loadStartTime.
        long startTime = System.currentTimeMillis();
        reloadNum = 0;
        loadStartTime = startTime;
        mAd = NativeAd.newInstance();
        loadMean(activity, startTime, "load");
    }

    private static void loadMean(final Activity activity, final long startTime, final String mean) {

        final String TAG = NativeAdHelper.TAG;
        AdLogHelper.log(TAG + "start ", mean);
        // Set again because an error from the previous attempt may have cleared it while a retry
        // is still due.
        mAdLoading.set(true);
        String placementId = SPUtils.getString("NATIVE_PLACEMENT_ID");
        String realPlacementId = AdUtils.getMoreId(3, placementId, 0);
        AdLogHelper.log(TAG, realPlacementId);
        mCodeId = realPlacementId;
        AdEvent.loadEvent(realPlacementId, AdSDK.getMedSource(), AdType, AdTypeName, 0, "", reloadNum,mGameSpot);
        // Every attempt, first or retry, reuses the same NativeAd instance.
        mAd.loadAd(activity, realPlacementId, new AdLoadListener() {
            @Override
            public void onError(final String msg) {
                // An error only logs and clears the loading flag. A later retry still depends on
                // onReloadTimeout, which checks isLoaded and the start time, not the error.
                LogUtils.d(TAG + "load error,msg=" + msg);
                mAdLoading.set(false);
                AdEvent.loadFailEvent(mCodeId, AdSDK.getMedSource(), AdType, AdTypeName, 0,
                        "", reloadNum, -1, msg, startTime);
            }

            @Override
            public void onLoaded(String msg) {
                LogUtils.d(TAG + "load success");
                mAdLoading.set(false);
                isLoaded.set(true);
                loadStartTime = 0;
                // The fill event reports the attempts this load took; the count then starts over.
                AdEvent.loadFillEvent(mCodeId, mAd.getAdValue("adSource"),AdSDK.getMedSource(), AdType, AdTypeName, 0,
                        "", reloadNum, startTime, msg);
                reloadNum = 0;
            }

            @Override
            public void onTimeout() {
                LogUtils.d(TAG + "load timeout");
                mAdLoading.set(false);
                AdEvent.loadFailEvent(mCodeId, AdSDK.getMedSource(), AdType, AdTypeName,
                        0, "", reloadNum, -1, "timeout", startTime);
            }

        });

        // The timer is scheduled right after the request starts, whatever the request's outcome.
        reLoadMean(activity, startTime);
    }

    private static void reLoadMean(final Activity activity, final long startTime) {
        isTimeout = false;
        reloadNum++;
        // The wait grows with each attempt: with time_out at 5, the first attempt waits 5000 ms
        // and the second 10000 ms.
        long timeOut = Config.getInstance().getIntFetch("time_out", defaultTimeout) * 1000L * reloadNum;
        // The start time passed here is what onReloadTimeout compares with loadStartTime.
        ThreadUtils.runOnUiThreadDelayed(new DeferredAdCall(activity,startTime,AdType), timeOut);
    }

    /**
     * Shows with an empty game spot.
     */
    public static void showAd() {
        showAd("");
    }
    public static void showSplashAd() {
        // Each request is logged first. Any check that fails sends a show-fail event with its
        // reason and stops.
        AdEvent.showadRequestEvent(mCodeId,AdSDK.getMedSource(), AdType, AdTypeName,0,"",mGameSpot);
        if (!AdManager.canShowAd("backToGame")) {
            AdEvent.showFailEvent(mCodeId, AdSDK.getMedSource(),AdType,AdTypeName,0,"",0,
                    -1,"notMatch",mGameSpot);
            return;
        }
        final Activity activity = ActivityLifecycleTracker.getCurrentActivity();
        if (activity == null) {
            AdEvent.showFailEvent(mCodeId, AdSDK.getMedSource(),AdType,AdTypeName,0,"",0,
                    -1,"currentActivityIsNull",mGameSpot);
            return;
        }
        if (!isAdLoaded()) {
            AdEvent.showFailEvent(mCodeId, AdSDK.getMedSource(),AdType,AdTypeName,0,"",0,
                    -1,"noCache",mGameSpot);
            // A missing ad starts a load, so a later request can succeed.
            loadAd(activity);
            return;
        }
        // This method shows nothing itself; it only starts NativeSplashActivity.
        Intent intent = new Intent(activity, NativeSplashActivity.class);
        activity.startActivity(intent);

    }
    public static void showAd(String gameSpot) {

        final String TAG = NativeAdHelper.TAG + "show ";
        // Stored before any check, so events sent later through the listener carry this spot.
        mGameSpot = gameSpot;

        if (BaseConfig.idIsNull("NATIVE_PLACEMENT_ID")) {
            LogUtils.d(NativeAdHelper.TAG + "id is null");
            AdEvent.showFailEvent(mCodeId, AdSDK.getMedSource(),AdType,AdTypeName,0,"",0,
                    -1,"idIsNull",gameSpot);
            return;
        }
        Activity activity = ActivityLifecycleTracker.getCurrentActivity();
        // With no current activity, the method returns without sending a fail event.
        if (activity == null) {
            return;
        }
        if (!isAdLoaded()) {
            AdEvent.showFailEvent(mCodeId, AdSDK.getMedSource(),AdType,AdTypeName,0,"",0,
                    -1,"noCache",gameSpot);
            loadAd(activity);
            return;
        }
        // Full width and content height, anchored to the bottom centre.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        FrameLayout parent = mParent;
        // A container left in an earlier activity's window is taken out of it first.
        if (parent.getParent() != null && parent.getRootView() != activity.getWindow().getDecorView()) {
            ((ViewGroup) parent.getParent()).removeView(parent);
        }
        // Added only when unattached, so a container already in this activity's window is reused
        // as it is.
        if (parent.getParent() == null) {
            activity.addContentView(parent, layoutParams);
        }
        String[] gameSpots = {gameSpot};
        mAd.showAd(activity, parent, gameSpots,new AdShowListener() {
            @Override
            public void onError(String msg) {
                AdLogHelper.log(TAG + "error,e=", msg);
                AdEvent.showFailEvent(mCodeId, AdSDK.getMedSource(),AdType,AdTypeName,0,"",0,
                        -1,msg,mGameSpot);
            }

            @Override
            public void onShown() {
                LogUtils.d(TAG + "success");
                // The shown ad stops counting as ready, so the next show or load fetches a new
                // one.
                isLoaded.set(false);
                AdEvent.showSuccessEvent(mCodeId, mAd.getAdValue("adSource"),AdSDK.getMedSource(), AdType,
                        AdTypeName,0,"",0,mGameSpot);
            }

            @Override
            public void onClick() {
                LogUtils.d(TAG + "click");
                AdEvent.clickEvent(mCodeId, AdSDK.getMedSource(),AdType,AdTypeName,0,"");

            }

            @Override
            public void onRewarded() {
                LogUtils.d(TAG + "rewarded");

            }

            @Override
            public void onClose() {
                // Closing destroys the shown ad and starts the next load in the current activity.
                LogUtils.d(NativeAdHelper.TAG + "click close");
                hideAd();
            }

        });

    }


    public static void onReloadTimeout(Activity activity, long startTime) {
        // A load that finished in time makes this check do nothing, as does a timer of an earlier
        // load. With the default limit of 2, the first attempt (count 1) retries and the second
        // (count 2) stops and clears the loading flag.
        if (!isLoaded.get() && startTime == loadStartTime) {
            isTimeout = true;
            // Read on every timeout, so a config change applies from the next check onward.
            int retryLimit = Config.getInstance().getIntFetch("retry_limit", defaultRetryLimit);
            if (reloadNum < retryLimit) {
                LogUtils.d(NativeAdHelper.TAG + "load timeout,reload." + reloadNum + ",reloadMaxNum=" + retryLimit);
                // Retries with the same start time, so the next timer for this load still matches
                // loadStartTime.
                loadMean(activity, startTime, "reLoad");
            }
            else {
                mAdLoading.set(false);
            }
        }
    }
}
