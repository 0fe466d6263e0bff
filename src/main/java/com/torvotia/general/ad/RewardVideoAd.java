/*
 * Wraps one MAX rewarded ad per instance and turns its SDK callbacks into AdLoadListener and
 * AdShowListener calls. loadAd waits for SDK init by retrying itself every second, then creates
 * the ad, installs the revenue and event listeners, and starts the load. showAd acts only while
 * isLoaded() holds, which needs the ad object, SDK readiness and a fill seen by this instance. The
 * static placement id, game spot and network name are shared by all instances; getAdValue exposes
 * the network name. A hide or a display failure drops the ad, so a new loadAd is needed before the
 * next show.
 */
package com.torvotia.general.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.torvotia.general.AdSDK;
import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class RewardVideoAd implements Ad {
    private static final String TAG = "RewardVideoAd.";
    /**
     * Static, so revenue tracking reports the placement of the last call that got past the empty
     * check, from whichever instance made it.
     */
    private static String mCodeId;
    /**
     * Null before the first load and after destroy(); isLoaded() treats null as not loaded.
     */
    private MaxRewardedAd mATAd;
    private AdLoadListener adLoadListener;
    private AdShowListener adShowListener;
    /**
     * Taken from the first label given to showAd; static, so it carries into later revenue events
     * until another label replaces it.
     */
    private static String mGameSpot = "";

    /**
     * Network name from the most recent fill or video start; getAdValue reads it, and it is null
     * before any fill.
     */
    private static String mAdSource;

    /**
     * Only ever set to true in this class; dropping mATAd is what turns isLoaded() false.
     */
    private final AtomicBoolean isLoaded = new AtomicBoolean();

    /**
     * Always false, so RewardVideoAdHelper's second-source branch is not taken.
     */
    public static boolean isHaveTwo() {
        return false;
    }



    public static RewardVideoAd newInstance() {
        return new RewardVideoAd();
    }

    private RewardVideoAd() {
    }

    @Override
    public void destroy() {
        // Only drops the reference; after this isLoaded() is false until a later loadAd creates a
        // new ad.
        if (mATAd != null) {
            mATAd = null;
        }
    }

    private void bindListener() {
        // The callbacks read adLoadListener and adShowListener when they fire, so loadAd and
        // showAd store them before starting the SDK load or show.
        mATAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                LogUtils.d(TAG + "onAdLoaded");
                isLoaded.set(true);
                // Cached statically so the helper's fill event can report which network filled.
                mAdSource=ad.getNetworkName();
                if (adLoadListener != null) {
                    adLoadListener.onLoaded(ad.getCreativeId());
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                LogUtils.d(TAG + "onAdDisplayed");
                if (adShowListener != null) {
                    adShowListener.onShown();
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                LogUtils.d(TAG + "onAdHidden");
                // Dropped before onClose so the ad just shown can no longer pass isLoaded().
                destroy();
                if (adShowListener != null) {
                    adShowListener.onClose();
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                LogUtils.d(TAG + "onAdClicked");
                if (adShowListener != null) {
                    adShowListener.onClick();
                }
            }

            @Override
            public void onRewardedVideoStarted(MaxAd ad) {
                LogUtils.d(TAG + "onRewardedVideoStarted");
                // 记录日志
                LogUtils.d(TAG+"waterfall="+ad.getWaterfall());
                // Tracked once per video start, with the MAX-reported revenue labelled USD and
                // sent both to trackAdRevenue and to AdSDK.roasinit.
                mAdSource=ad.getNetworkName();
                String medSource = AdSDK.getMedSource();
                String adSource = ad.getNetworkName();
                double revenue = ad.getRevenue();
                String isocode = "USD";
                // 交给埋点SDK处理，这里主要记录广告源

                AdManager.trackAdRevenue(mCodeId,medSource, AdEvent.adTypeRewardedVideo, AdEvent.adTypeNameRewardedVideo, 0,"",  revenue, isocode, adSource,mGameSpot);
                AdSDK.roasinit(ad.getRevenue(), adSource, "REWARDED");

            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
                LogUtils.d(TAG + "onRewardedVideoCompleted");
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                LogUtils.d(TAG + "onAdDisplayed");
                // 记录日志
                LogUtils.d(TAG+"waterfall="+ad.getWaterfall());
                if (adShowListener != null) {
                    adShowListener.onRewarded();
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                LogUtils.e(TAG + "onAdDisplayFailed: " + error.getMessage());
                // As on hide, the ad is dropped before the listener hears of the failure.
                destroy();
                if (adShowListener != null) {
                    String msg = "code=" + error.getCode() + "," +
                            "errorMessage=" + error.getMessage();
                    LogUtils.e(TAG + "msg: " + msg);
                    adShowListener.onError(error.getMessage());
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                LogUtils.e(TAG + "getWaterfall(): " + error.getWaterfall());
                if (adLoadListener != null) {
                    String msg = "code=" + error.getCode() + "," +
                            "errorMessage=" + error.getMessage();
                    LogUtils.e(TAG + "msg: " + msg);
                    // Only the message is forwarded; the error code appears only in the log.
                    adLoadListener.onError(error.getMessage());
                }
            }

        });
    }

    @Override
    public void loadAd(Activity activity, String placementId, AdLoadListener adLoadListener) {
        // While the SDK is not initialized, the call reschedules itself on the UI thread after
        // 1000 ms and returns, so the listener hears nothing until a later attempt gets past this
        // check.
        if (!AdSDK.isInit()) {
            LogUtils.d(TAG + "Ad sdk not init");
            //初始化未完成时，1秒后重试
            ThreadUtils.runOnUiThreadDelayed(() -> loadAdDeferred(this, activity, placementId, adLoadListener), 1000L);
            return;
        }
        //判空
        if (placementId.isEmpty()) {
            if (adLoadListener != null) {
                adLoadListener.onError("PlacementId is Empty!");
            }
            return;
        }
        // Recorded before the loaded check, so even a call that is skipped below changes the id
        // used in revenue tracking.
        mCodeId=placementId;
        //已加载了，则忽略
        if (isLoaded()) {
            LogUtils.d(TAG + "is loaded,return");
            return;
        }
        LogUtils.d(TAG + "start load");
        mATAd = MaxRewardedAd.getInstance(placementId, activity);
        mATAd.setRevenueListener(AdCallbackDispatcher.rewardedRevenue);
        LogUtils.d(TAG + "bind listener");
        this.bindListener();
        //回调加载监听
        this.adLoadListener = adLoadListener;
        //启动加载
        this.mATAd.loadAd();
    }


    @Override
    public void showAd(Activity activity, ViewGroup adContainer, String[] gameLableStr, AdShowListener adShowListener) {
        //没加载，忽略
        if (!isLoaded()) {
            LogUtils.d(TAG + "is not loaded,return");
            return;
        }
        // Only the first label is used; a null or empty array keeps the previous spot.
        if (gameLableStr != null && gameLableStr.length >= 1) {
            mGameSpot = gameLableStr[0];
        }
        LogUtils.d(TAG + "start show");
        this.adShowListener = adShowListener;
        this.mATAd.showAd();
    }

    public static String getAdValue(String key) {
        switch (key) {
            case "adSource":
                return mAdSource;
            default:
                return "";
        }
    }

    @Override
    public boolean isLoaded() {
        // All three must hold: an ad object, SDK-side readiness, and a fill seen by this instance.
        return mATAd != null && mATAd.isReady() && isLoaded.get();
    }

    private void loadAdNow(Activity activity, String placementId, AdLoadListener adLoadListener) {
        loadAd(activity, placementId, adLoadListener);
    }

    /**
     * Static entry point for the deferred retry in loadAd; it goes through loadAdNow back into
     * loadAd, which checks init again.
     */
    public static void loadAdDeferred(RewardVideoAd rewardVideoAd, Activity activity, String placementId, AdLoadListener adLoadListener) {
        rewardVideoAd.loadAdNow(activity, placementId, adLoadListener);
    }



}
