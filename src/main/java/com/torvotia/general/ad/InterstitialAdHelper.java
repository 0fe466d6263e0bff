/*
 * Manages one cached interstitial ad from the primary placement id: loading with timed retries,
 * showing it, and reporting each step through AdEvent. loadAd resets the retry count and creates a
 * fresh InterstitialAd, then loadMean starts the request and arms a main-thread timer through
 * reLoadMean. When that timer calls back into reloadTimeout, the load is repeated until it fills
 * or the retry limit is reached. showAd checks a chain of guards and either plays the cached ad
 * or, on a cache miss, starts a load and falls back to InterstitialAdHelper2 or a feed ad. All
 * state is static, so every caller shares one ad, one loading flag and one retry counter.
 */
package com.torvotia.general.ad;

import android.app.Activity;

import com.torvotia.general.BaseConfig;
import com.torvotia.general.Constants;
import com.torvotia.general.lifecycle.ActivityLifecycleTracker;
import com.torvotia.general.utils.Config;
import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.SPUtils;
import com.torvotia.general.utils.ThreadUtils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class InterstitialAdHelper {
    private static final String TAG = "InterstitialAdHelper.";
    private static final int AdType = AdEvent.adTypeInterstitial;
    private static final String AdTypeName = AdEvent.adTypeNameInterstitial;
    //加载是否超时
    private static boolean isTimeout = false;
    //加载重试次数
    private static int reloadNum = 0;
    /**
     * True from the moment a load cycle starts until a load callback arrives or the retries run
     * out; loadAd's getAndSet uses it so only one cycle runs at a time.
     */
    private static final AtomicBoolean mAdLoading = new AtomicBoolean();
    private static final AtomicBoolean mAdShowing = new AtomicBoolean();
    /**
     * Set by a fill and cleared as soon as the ad is shown, so a shown ad never counts as cached
     * again.
     */
    private static final AtomicBoolean isLoaded = new AtomicBoolean();
    private static InterstitialAd mAd;
    private static String mCodeId;
    /**
     * Written by every showAd call and also sent with load events, so a load reports the spot of
     * the most recent show.
     */
    private static String mGameSpot = "";
    /**
     * The pending load timeout; a fill or the next attempt's timer cancels it.
     */
    private static DeferredAdCall reloadTimer;

    /**
     * Calls the static AdSDK.AfterPlayInterstitial(String) of this package by reflection; any
     * exception, including a missing method, is logged and swallowed, so callers always continue.
     */
    private static void AfterPlayInterstitial(String placement){
        try {
            AdSDK.class.getDeclaredMethod("AfterPlayInterstitial",new Class[]{String.class}).invoke(null,placement);
        }catch (Exception e){
            LogUtils.e("AfterPlayInterstitial error:" + e);
            e.printStackTrace();
        }
    }


    /**
     * 是否准备完成
     */
    public static boolean getReady(){
        return isLoaded.get();
    }

    /**
     * Stricter than getReady: the SDK instance must exist and report loaded as well as the local
     * flag.
     */
    public static boolean isAdLoaded() {
        return mAd != null && mAd.isLoaded() && isLoaded.get();
    }

    /**
     * Runs when the timer fires. With retry_limit 3, attempts leave reloadNum at 1, 2 and 3; the
     * checks 1<3 and 2<3 retry, 3<3 stops and clears the loading flag, so three attempts are made
     * in all.
     */
    private static void checkReloadTimeout(final Activity activity, final long startTime) {
        if (!isLoaded.get()) {
            isTimeout = true;
            int reloadMaxNum = Config.getInstance().getIntFetch("retry_limit", Constants.defaultRetryLimit);
            if (reloadNum < reloadMaxNum) {
                LogUtils.d(TAG + "load timeout,reload." + reloadNum + ",reloadMaxNum=" + reloadMaxNum);
                loadMean(activity, startTime, "reLoad");
            } else {
                mAdLoading.set(false);
            }
        }
    }

    public static void loadAd(final Activity activity) {
        if (BaseConfig.idIsNull("INTERSTITIAL_PLACEMENT_ID")) {
            LogUtils.d(TAG + "load id is null");
            return;
        }
        // Zeroed before the early returns, so a call that finds a load already running also
        // restarts that cycle's retry count.
        reloadNum = 0;
        if (isAdLoaded()) {
            LogUtils.d(TAG + "ad is loaded,return");
            return;
        }
        if (mAdLoading.getAndSet(true)) {
            LogUtils.d(TAG + "ad is loading,return");
            return;
        }

        // A stale instance is destroyed and replaced, so each new cycle begins from a new
        // InterstitialAd.
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }
        final long startTime = System.currentTimeMillis();
        mAd = InterstitialAd.newInstance();
        loadMean(activity,startTime,"load");

    }

    /**
     * Shared by the first attempt and by retries; a retry reuses the existing mAd instead of
     * creating a new one.
     */
    private static void loadMean(final Activity activity, final long startTime, final String msg) {
        AdLogHelper.log( "InterstitialAdHelper."+ "start ",msg);
        mAdLoading.set(true);
        final String codeId = AdUtils.getMoreId(2, SPUtils.getString("INTERSTITIAL_PLACEMENT_ID"), 0);
        AdLogHelper.log( TAG,codeId);
        mCodeId = codeId;
        AdEvent.loadEvent(codeId, com.torvotia.general.AdSDK.getMedSource(), AdType, AdTypeName, 0, "",reloadNum,mGameSpot);
        mAd.loadAd(activity, codeId, new AdLoadListener() {
            @Override
            public void onError(String msg) {
                LogUtils.d(TAG + "load error,msg=" + msg);
                mAdLoading.set(false);
                AdEvent.loadFailEvent(mCodeId, com.torvotia.general.AdSDK.getMedSource(), AdType, AdTypeName, 0, "",reloadNum,-1,msg,startTime);
            }

            @Override
            public void onLoaded(String ecpm) {
                LogUtils.d(TAG + "load success");
                mAdLoading.set(false);
                isLoaded.set(true);
                // A fill cancels the pending timer, so no retry follows a successful load.
                ThreadUtils.getMainHandler().removeCallbacks(reloadTimer);
                String medSource = InterstitialAd.getAdValue("adSource");
                AdEvent.loadFillEvent(mCodeId,medSource, com.torvotia.general.AdSDK.getMedSource(), AdType, AdTypeName, 0, "",reloadNum,startTime,ecpm);
                // Reset only after the fill event has reported how many attempts it took.
                reloadNum = 0;
            }

            @Override
            public void onTimeout() {
                LogUtils.d(TAG + "load timeout");
                mAdLoading.set(false);
                AdEvent.loadFailEvent(mCodeId, com.torvotia.general.AdSDK.getMedSource(), AdType, AdTypeName, 0, "",reloadNum,-1,"timeout",startTime);
            }
        });

        // The timer is armed right after the request, whatever the SDK reports later.
        reLoadMean(activity,startTime);
    }

    private static void reLoadMean(final Activity activity, final long startTime) {
        //重新开始一轮计时
        isTimeout = false;
        reloadNum += 1;
        final int timeoutNum = Config.getInstance().getIntFetch("time_out", Constants.defaultTimeout);
        // The wait grows with each attempt; with time_out 10 it is 10000, 20000 then 30000 ms. The
        // long cast comes first so the product can't overflow int.
        final long time = (long) timeoutNum * 1000 * reloadNum;
        LogUtils.d(TAG + "timeoutNum=" + timeoutNum);
        // Removing the old timer first keeps at most one timeout pending.
        ThreadUtils.getMainHandler().removeCallbacks(reloadTimer);
        // This helper passes 0 as the last argument where InterstitialAdHelper2 passes 1.
        reloadTimer = new DeferredAdCall(activity, startTime,0);
        ThreadUtils.runOnUiThreadDelayed(reloadTimer, time);
    }

    public static void showAd(String placement) {
        showAd(placement,null);
    }

    public static void showAd(String placement, AdRewardListener listener) {
        showAd(true,placement,"",listener);
    }

    public static void showAd(String placement,String gameSpot,AdRewardListener listener) {
        showAd(true,placement,gameSpot,listener);
    }

    /**
     * Guards run in order: placement id, AdManager.canShowAd, foreground activity, cached ad. Each
     * failure logs a showFail reason, calls AfterPlayInterstitial and reports onReward(false).
     */
    public static void showAd(boolean fullScreen,String placement,String gameSpot,AdRewardListener listener) {
        mGameSpot = gameSpot;
        if (BaseConfig.idIsNull("INTERSTITIAL_PLACEMENT_ID")) {
            LogUtils.d(TAG + "id is null");
            AdEvent.showFailEvent(mCodeId, com.torvotia.general.AdSDK.getMedSource(), AdType, AdTypeName, 0, "", 0,-1,"idIsNull",mGameSpot);
            AfterPlayInterstitial(placement);
            if (listener != null) {
                listener.onReward(false);
            }
            return;
        }
        if (!AdManager.canShowAd(placement)) {
            LogUtils.d(TAG + "can not show,ad failed");
            AdEvent.showFailEvent(mCodeId, com.torvotia.general.AdSDK.getMedSource(), AdType, AdTypeName, 0, "", 0,-1,"notMatch",mGameSpot);
            AfterPlayInterstitial(placement);
            if (listener != null) {
                listener.onReward(false);
            }
            return;
        }
        final Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null) {
            LogUtils.d(TAG + "currentActivity is null,ad failed");
            AdEvent.showFailEvent(mCodeId, com.torvotia.general.AdSDK.getMedSource(), AdType, AdTypeName, 0, "", 0,-1,"currentActivityIsNull",mGameSpot);
            AfterPlayInterstitial(placement);
            if (listener != null) {
                listener.onReward(false);
            }
            return;
        }
        if (!isAdLoaded()) {
            LogUtils.d(TAG + "ad is not load,ad failed");
            AdEvent.showFailEvent(mCodeId, com.torvotia.general.AdSDK.getMedSource(), AdType, AdTypeName, 0, "", 0,-1,"noCache",mGameSpot);
            // A cache miss first starts a load, so the next show may find an ad.
            loadAd(currentActivity);
            // When a second source exists, the show is handed to InterstitialAdHelper2, which then
            // owns the listener; otherwise a feed ad is shown in its place.
            if (InterstitialAd.isHaveTwo()) {
                AdEvent.showadRequestEvent(mCodeId, com.torvotia.general.AdSDK.getMedSource2(), AdType, AdTypeName, 0, "",mGameSpot);
                InterstitialAdHelper2.showAd(placement,gameSpot, listener);
            }else {
                AfterPlayInterstitial(placement);
                if (listener != null) {
                    listener.onReward(false);
                }
                AdEvent.showadRequestEvent(mCodeId, com.torvotia.general.AdSDK.getMedSource(), AdEvent.adTypeFeed, AdEvent.adTypeNameFeed, 0, "", mGameSpot);
                FeedAdHelper.showAd();
            }
            return;
        }

        String[] gameSpots = new String[]{mGameSpot};
        LogUtils.d(TAG + "show");
        mAd.showAd(currentActivity, null, gameSpots, new AdShowListener() {
            @Override
            public void onShown() {
                LogUtils.d(TAG + "show success");
                // Cleared on show rather than on close, so a reload can begin even while the ad is
                // on screen.
                isLoaded.set(false);
                AdEvent.showSuccessEvent(mCodeId,InterstitialAd.getAdValue("adSource"), com.torvotia.general.AdSDK.getMedSource(), AdType, AdTypeName, 0, "",0,mGameSpot);
            }

            @Override
            public void onClick() {
                LogUtils.d(TAG + "show click");
                AppOpenManager.setAdClickTime();
                AdEvent.clickEvent(mCodeId, com.torvotia.general.AdSDK.getMedSource(), AdType, AdTypeName, 0, "");
                // onReward(true) can arrive more than once for one show, from a click, a reward
                // and the close.
                if (listener != null) {
                    listener.onReward(true);
                }
            }

            @Override
            public void onClose() {
                LogUtils.d(TAG + "click close");
                mAdShowing.set(false);
                // Closing starts the next load straight away.
                loadAd(currentActivity);
                Map<String, Object> currentAdConfigs = Config.getInstance().getCurrentAdConfigs();
                int ImpCapacity = 0;
                // Counts closes per placement in the shared config map; an absent key gives 0+1=1,
                // then 2 on the next close. The stored value must be an Integer for the cast to
                // succeed.
                if (currentAdConfigs.get(placement+"ImpCapacity") != null) {
                    ImpCapacity = (int) currentAdConfigs.get(placement+"ImpCapacity");
                }
                ImpCapacity += 1;
                currentAdConfigs.put(placement+"ImpCapacity", ImpCapacity);
                currentAdConfigs.put(placement+"ShowMillis", System.currentTimeMillis());

                // The splash ad and AfterPlayInterstitial come before the listener, so the caller
                // hears of the close last.
                NativeAdHelper.showSplashAd();
                AfterPlayInterstitial(placement);
                if (listener != null) {
                   listener.onReward(true);
                }
            }

            @Override
            public void onError(String e) {
                LogUtils.d(TAG + "show error,e=" + e);
                mAdShowing.set(false);
                AdEvent.showFailEvent(mCodeId, com.torvotia.general.AdSDK.getMedSource(), AdType, AdTypeName, 0, "",0,-1,e,mGameSpot);
                AfterPlayInterstitial(placement);
                if (listener != null) {
                    listener.onReward(false);
                }
            }

            @Override
            public void onRewarded() {
                LogUtils.d(TAG + "show rewarded");
                if (listener != null) {
                    listener.onReward(true);
                }
            }

        });
    }


    /**
     * Public entry through which the delayed timer's work runs the timeout check.
     */
    public static void reloadTimeout(Activity activity, long startTime) {
        checkReloadTimeout(activity,startTime);
    }

}
