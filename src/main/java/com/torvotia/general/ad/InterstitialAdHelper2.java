/*
 * Mirrors the primary interstitial helper for the second placement id,
 * INTERSTITIAL_PLACEMENT_ID_2, using InterstitialAd2 and the second mediation source in its
 * events. loadAd starts a cycle, loadMean issues the request, and reLoadMean arms a main-thread
 * timer whose callback enters reloadTimeout to retry unfilled loads up to the configured limit.
 * showAd runs the same guards as the primary helper. On a cache miss it starts a load and shows a
 * feed ad, with no further interstitial fallback. All fields are static, so each caller shares a
 * single ad and retry state.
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

public class InterstitialAdHelper2 {
    private static final String TAG = "InterstitialAdHelper2.";
    private static final int AdType = AdEvent.adTypeInterstitial;
    private static final String AdTypeName = AdEvent.adTypeNameInterstitial;
    //加载是否超时
    private static boolean isTimeout = false;
    //加载重试次数
    private static int reloadNum = 0;
    /**
     * Guards against overlapping load cycles; cleared by any load callback or once retries run
     * out.
     */
    private static final AtomicBoolean mAdLoading = new AtomicBoolean();
    private static final AtomicBoolean mAdShowing = new AtomicBoolean();
    /**
     * Set on fill, cleared on show; isAdLoaded combines it with the SDK's own state.
     */
    private static final AtomicBoolean isLoaded = new AtomicBoolean();
    private static InterstitialAd2 mAd;
    private static String mCodeId;
    private static String mGameSpot = "";
    /**
     * The pending load timeout; a fill or the next attempt's timer cancels it.
     */
    private static DeferredAdCall reloadTimer;

    /**
     * Reflective call to this package's static AdSDK.AfterPlayInterstitial(String); every
     * exception is logged and discarded.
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
    public static boolean isAdLoaded() {
        return mAd != null && mAd.isLoaded() && isLoaded.get();
    }

    /**
     * The log line comes before the limit check, so the final, non-retrying timeout is logged too.
     * With retry_limit 2, reloadNum 1 retries and 2 stops.
     */
    private static void checkReloadTimeout(final Activity activity, final long startTime) {
        if (!isLoaded.get()) {
            isTimeout = true;
            int reloadMaxNum = Config.getInstance().getIntFetch("retry_limit", Constants.defaultRetryLimit);
            LogUtils.d(TAG + "load timeout,reload." + reloadNum + ",reloadMaxNum=" + reloadMaxNum);
            if (reloadNum < reloadMaxNum) {
                loadMean(activity, startTime, "reLoad");
            } else {
                mAdLoading.set(false);
            }
        }
    }

    public static void loadAd(final Activity activity) {
        if (BaseConfig.idIsNull("INTERSTITIAL_PLACEMENT_ID_2")) {
            LogUtils.d(TAG + "load id is null");
            return;
        }
        // Reset before the loaded and loading checks, so even an early return restarts the current
        // cycle's count.
        reloadNum = 0;
        if (isAdLoaded()) {
            LogUtils.d(TAG + "ad is loaded,return");
            return;
        }
        if (mAdLoading.getAndSet(true)) {
            LogUtils.d(TAG + "ad is loading,return");
            return;
        }

        // A new InterstitialAd2 replaces any old one for each fresh cycle.
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }
        LogUtils.d("InterstitialAdHelper.start load");
        final long startTime = System.currentTimeMillis();
        mAd = InterstitialAd2.newInstance();
        loadMean(activity,startTime,"load");

    }

    /**
     * Also used by retries, which keep the current mAd instance.
     */
    private static void loadMean(final Activity activity, final long startTime, final String msg) {
        AdLogHelper.log( "InterstitialAdHelper2."+ "start ",msg);
        mAdLoading.set(true);
        final String codeId = AdUtils.getMoreId(2, SPUtils.getString("INTERSTITIAL_PLACEMENT_ID_2"), 0);
        // Stored before the request so that every callback reports the id actually requested.
        mCodeId = codeId;
        AdEvent.loadEvent(codeId, com.torvotia.general.AdSDK.getMedSource2(), AdType, AdTypeName, 0, "",reloadNum,mGameSpot);
        mAd.loadAd(activity, codeId, new AdLoadListener() {
            @Override
            public void onError(String msg) {
                LogUtils.d(TAG + "load error,msg=" + msg);
                mAdLoading.set(false);
                AdEvent.loadFailEvent(mCodeId, com.torvotia.general.AdSDK.getMedSource2(), AdType, AdTypeName, 0, "",reloadNum,-1,msg,startTime);

            }

            @Override
            public void onLoaded(String ecpm) {
                LogUtils.d(TAG + "load success");
                mAdLoading.set(false);
                isLoaded.set(true);
                // Cancelling the timer on fill keeps checkReloadTimeout from starting another
                // load.
                ThreadUtils.getMainHandler().removeCallbacks(reloadTimer);
                String medSource = InterstitialAd2.getAdValue("adSource");
                AdEvent.loadFillEvent(mCodeId,medSource, com.torvotia.general.AdSDK.getMedSource2(), AdType, AdTypeName, 0, "",reloadNum,startTime,ecpm);
                reloadNum = 0;
            }

            @Override
            public void onTimeout() {
                LogUtils.d(TAG + "load timeout");
                mAdLoading.set(false);
                AdEvent.loadFailEvent(mCodeId, com.torvotia.general.AdSDK.getMedSource2(), AdType, AdTypeName, 0, "",reloadNum,-1,"timeout",startTime);
            }
        });

        // The timer starts regardless of how the request turns out.
        reLoadMean(activity,startTime);
    }

    private static void reLoadMean(final Activity activity, final long startTime) {
        //重新开始一轮计时
        isTimeout = false;
        reloadNum += 1;
        final int timeoutNum = Config.getInstance().getIntFetch("time_out", Constants.defaultTimeout);
        // Attempt n waits time_out × 1000 × n ms; with time_out 5 that gives 5000 ms, then 10000
        // ms. Casting to long first keeps the product from overflowing.
        final long time = (long) timeoutNum * 1000 * reloadNum;
        LogUtils.d(TAG + "timeoutNum=" + timeoutNum);
        ThreadUtils.getMainHandler().removeCallbacks(reloadTimer);
        // Passes 1 as the last argument where the primary helper passes 0.
        reloadTimer = new DeferredAdCall(activity, startTime,1);
        ThreadUtils.runOnUiThreadDelayed(reloadTimer, time);
    }

    public static void showAd(String placement) {
        showAd(placement,"",null);
    }

    public static void showAd(String placement, String gameSpot, AdRewardListener listener) {
        showAd(true,placement,gameSpot,listener);
    }

    /**
     * Checks the placement id, AdManager.canShowAd, the current activity and the cache in that
     * order; the first three failures each log a reason, call AfterPlayInterstitial and report
     * onReward(false).
     */
    public static void showAd(boolean fullScreen,String placement,String gameSpot, AdRewardListener listener) {
        mGameSpot = gameSpot;
        if (BaseConfig.idIsNull("INTERSTITIAL_PLACEMENT_ID_2")) {
            LogUtils.d(TAG + "id is null");
            AdEvent.showFailEvent(mCodeId, com.torvotia.general.AdSDK.getMedSource2(), AdType, AdTypeName, 0, "", 0,-1,"idIsNull",mGameSpot);
            AfterPlayInterstitial(placement);
            if (listener != null) {
                listener.onReward(false);
            }
            return;
        }
        if (!AdManager.canShowAd(placement)) {
            LogUtils.d(TAG + "can not show,ad failed");
            AdEvent.showFailEvent(mCodeId, com.torvotia.general.AdSDK.getMedSource2(), AdType, AdTypeName, 0, "", 0,-1,"notMatch",mGameSpot);
            AfterPlayInterstitial(placement);
            if (listener != null) {
                listener.onReward(false);
            }
            return;
        }
        final Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null) {
            LogUtils.d(TAG + "currentActivity is null,ad failed");
            AdEvent.showFailEvent(mCodeId, com.torvotia.general.AdSDK.getMedSource2(), AdType, AdTypeName, 0, "", 0,-1,"currentActivityIsNull",mGameSpot);
            AfterPlayInterstitial(placement);
            if (listener != null) {
                listener.onReward(false);
            }
            return;
        }

        // On a cache miss a load starts and a feed ad is shown, but the listener gets no callback
        // on this path.
        if (!isAdLoaded()) {
            LogUtils.d(TAG + "ad is not load,ad failed");
            AdEvent.showFailEvent(mCodeId, com.torvotia.general.AdSDK.getMedSource2(), AdType, AdTypeName, 0, "", 0,-1,"noCache",mGameSpot);
            loadAd(currentActivity);
            AfterPlayInterstitial(placement);
            // This feed event is tagged with the first mediation source, not the second.
            AdEvent.showadRequestEvent(mCodeId, com.torvotia.general.AdSDK.getMedSource(), AdEvent.adTypeFeed, AdEvent.adTypeNameFeed, 0, "", mGameSpot);
            FeedAdHelper.showAd();
            return;
        }

        String[] gameSpots = new String[]{mGameSpot};
        LogUtils.d(TAG + "show");
        mAd.showAd(currentActivity, null, gameSpots, new AdShowListener() {
            @Override
            public void onShown() {
                LogUtils.d(TAG + "show success");
                // Clearing on show lets the close handler's loadAd proceed to a new load.
                isLoaded.set(false);
                AdEvent.showSuccessEvent(mCodeId,InterstitialAd2.getAdValue("adSource"), com.torvotia.general.AdSDK.getMedSource2(), AdType, AdTypeName, 0, "",0,mGameSpot);
            }

            @Override
            public void onClick() {
                LogUtils.d(TAG + "show click");
                AppOpenManager.setAdClickTime();
                AdEvent.clickEvent(mCodeId, com.torvotia.general.AdSDK.getMedSource2(), AdType, AdTypeName, 0, "");
                // A click, a reward and the close can each report onReward(true) for the same
                // show.
                if (listener != null) {
                    listener.onReward(true);
                }
            }

            @Override
            public void onClose() {
                LogUtils.d(TAG + "click close");
                mAdShowing.set(false);
                loadAd(currentActivity);
                Map<String, Object> currentAdConfigs = Config.getInstance().getCurrentAdConfigs();
                int ImpCapacity = 0;
                // The per-placement close count lives in the shared config map: a missing key
                // becomes 1, an existing 4 becomes 5. A non-Integer value would make the cast
                // throw.
                if (currentAdConfigs.get(placement+"ImpCapacity") != null) {
                    ImpCapacity = (int) currentAdConfigs.get(placement+"ImpCapacity");
                }
                ImpCapacity += 1;
                currentAdConfigs.put(placement+"ImpCapacity", ImpCapacity);
                currentAdConfigs.put(placement+"ShowMillis", System.currentTimeMillis());


                // The listener is told last, after the splash ad and AfterPlayInterstitial.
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
                AdEvent.showFailEvent(mCodeId, com.torvotia.general.AdSDK.getMedSource2(), AdType, AdTypeName, 0, "",0,-1,e,mGameSpot);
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
     * Public hook that runs the timeout check once the delayed timer's work reaches it.
     */
    public static void reloadTimeout(Activity activity, long startTime) {
        checkReloadTimeout(activity,startTime);
    }

}
