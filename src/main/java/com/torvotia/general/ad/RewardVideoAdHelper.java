/*
 * Runs rewarded video through one static RewardVideoAd and static flags, all driven from the UI
 * thread. loadAd claims mAdLoading and starts a cycle: loadMean makes an attempt and reLoadMean
 * arms a timeout whose delay grows with each attempt, retrying until the configured limit unless a
 * fill cancels it. showAd shows a cached ad, tracks the reward through mAdRewarded and reports it
 * on close or error, then starts a new cycle after close. showAdUntilTimeout polls once a second
 * with a loading dialog, loading meanwhile, until an ad is cached or the tries run out.
 */
package com.torvotia.general.ad;

import android.app.Activity;
import android.widget.Toast;

import com.torvotia.general.AdSDK;
import com.torvotia.general.BaseConfig;
import com.torvotia.general.Constants;
import com.torvotia.general.lifecycle.ActivityLifecycleTracker;
import com.torvotia.general.ui.LoadingDialog;
import com.torvotia.general.utils.Config;
import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.SPUtils;
import com.torvotia.general.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class RewardVideoAdHelper {
    private static final String TAG = "RewardVideoAdHelper.";
    private static final int AdType = AdEvent.adTypeRewardedVideo;
    private static final String AdTypeName = AdEvent.adTypeNameRewardedVideo;
    /**
     * Placement of the latest attempt; show and fail events report it, so it is null before any
     * load.
     */
    private static String mCodeId;

    /**
     * True from the start of a cycle until a fill, error, timeout callback or exhausted retries;
     * loadAd refuses to start a second cycle while it is set.
     */
    private static final AtomicBoolean mAdLoading = new AtomicBoolean();
    private static final AtomicBoolean mAdShowing = new AtomicBoolean();
    /**
     * Helper-level fill flag: set on fill and cleared when the ad is shown; the timeout check
     * reads it.
     */
    private static final AtomicBoolean isLoaded = new AtomicBoolean();
    /**
     * Cleared before each show and set by the reward callback; its value at close or error decides
     * what onReward receives.
     */
    private static final AtomicBoolean mAdRewarded = new AtomicBoolean();
    private static RewardVideoAd mAd;
    private static boolean isTimeout = false;
    /**
     * Attempts in the current cycle; reLoadMean increments it before computing the delay, so the
     * first attempt waits one time_out.
     */
    private static int reloadNum = 0;
    private static String mGameSpot = "";
    /**
     * Made on the activity current when a wait starts, and dropped when that wait ends.
     */
    private static LoadingDialog loadingDialog;
    /**
     * The pending load timeout; a fill or the next attempt's timer cancels it.
     */
    private static Runnable reloadTimer;

    /**
     * 是否广告加载和准备都完毕
     */
    public static boolean getReady() {
        return isLoaded.get();
    }


    /**
     * 是否广告缓存好了
     *
     * @return 是否广告加载和准备都完毕
     */
    public static boolean isAdLoaded() {
        // Stricter than getReady: it also needs the wrapper's own readiness, so a dropped or
        // hidden ad reads false.
        return mAd != null && mAd.isLoaded() && isLoaded.get();
    }

    /**
     * 超时的回调
     */
    private static void onReloadTimeout(Activity activity, long currentTimeMillis) {
        //是否超时
        if (!isLoaded.get()) {
            //超时
            isTimeout = true;
            // Example with a limit of 3: attempts 1, 2 and 3 each time out, and after the third
            // reloadNum is 3, so no retry follows and the cycle ends.
            int reloadMaxNum = Config.getInstance().getIntFetch("retry_limit", Constants.defaultRetryLimit);
            if (reloadNum < reloadMaxNum) {
                LogUtils.d(TAG + "load timeout,reload." + reloadNum + ",reloadMaxNum=" + reloadMaxNum);
                // Passes on the cycle's start time, so fill and fail events measure from the first
                // attempt.
                loadMean(activity, currentTimeMillis, "reLoad");
            }
            else{
                // Clearing the flag here lets a later loadAd start a new cycle.
                mAdLoading.set(false);
            }


        }
    }

    public static void onReloadTimeoutDeferred(Activity activity, long currentTimeMillis) {
        onReloadTimeout(activity, currentTimeMillis);
    }

    public static void loadAd(Activity activity) {
        if(BaseConfig.idIsNull("REWARD_VIDEO_PLACEMENT_ID")){
            LogUtils.d(TAG+"load id is null");
            return;
        }
        if (isAdLoaded()) {
            LogUtils.d(TAG + "is loaded,return");
            return;
        }
        // getAndSet checks and claims in one step, so two callers cannot both start a cycle.
        if (mAdLoading.getAndSet(true)) {
            LogUtils.d(TAG + "is loading,return");
            return;
        }
        // A new cycle starts its retry count; a call during a running cycle leaves it.
        reloadNum = 0;
        // Each cycle uses a fresh wrapper; the previous one is destroyed first.
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }
        LogUtils.d(TAG + "load ad");
        long currentTimeMillis = System.currentTimeMillis();
        mAd = RewardVideoAd.newInstance();
        loadMean(activity, currentTimeMillis, "load");
    }

    private static void loadMean(Activity activity, long currentTimeMillis, String reason) {
        AdLogHelper.log(TAG + "start ", reason);
        mAdLoading.set(true);
        String placementId = AdUtils.getMoreId(4,SPUtils.getString("REWARD_VIDEO_PLACEMENT_ID"),0);
        AdLogHelper.log(TAG, placementId);

        mCodeId = placementId;

        AdEvent.loadEvent(placementId, AdSDK.getMedSource(), AdType, AdTypeName, 0, "", reloadNum, mGameSpot);

        // The listener writes the shared static flags; retries reuse the same wrapper, which
        // replaces its stored listener each time.
        mAd.loadAd(activity, placementId, new AdLoadListener() {
            @Override
            public void onLoaded(String ecpm) {
                LogUtils.d(TAG + "load success");
                //广告加载了
                mAdLoading.set(false);
                isLoaded.set(true);
                // Cancels the pending timeout so no retry follows a fill.
                ThreadUtils.getMainHandler().removeCallbacks(reloadTimer);

                // 加载成功事件
                AdEvent.loadFillEvent(mCodeId, RewardVideoAd.getAdValue("adSource"), AdSDK.getMedSource()
                        , AdType, AdTypeName, 0, "", reloadNum, currentTimeMillis, ecpm);
                // The fill event is sent before this reset, so it carries the attempt number that
                // succeeded.
                reloadNum = 0;
            }

            @Override
            public void onError(String message) {
                // The timer is not cancelled here: it still fires, and while isLoaded is false it
                // may start another attempt.
                LogUtils.d(TAG + "load error，e=" + message);
                //请求失败
                mAdLoading.set(false);
                // 加载失败事件
                AdEvent.loadFailEvent(mCodeId, AdSDK.getMedSource(), AdType, AdTypeName, 0, ""
                        , reloadNum, -1, message, currentTimeMillis);
            }

            @Override
            public void onTimeout() {
                LogUtils.d(TAG + "load timeout");
                mAdLoading.set(false);
                //请求超时
                // 加载失败事件
                AdEvent.loadFailEvent(mCodeId, AdSDK.getMedSource(), AdType, AdTypeName, 0, "", reloadNum, -1, "timeout", currentTimeMillis);
            }
        });
        // Armed right after the load starts, so every attempt has its own timeout.
        reLoadMean(activity, currentTimeMillis);
    }

    private static void reLoadMean(Activity activity, long currentTimeMillis) {
        isTimeout = false;
        reloadNum++;
        long time_out = Config.getInstance().getIntFetch("time_out", Constants.defaultTimeout);
        // Linear growth: with a time_out of 10, attempt 1 waits 10000 ms, attempt 2 waits 20000 ms
        // and attempt 3 waits 30000 ms.
        long time = time_out * reloadNum * 1000L;
        LogUtils.d("RewardVideoAdHelper.load timeout,time=" + time);
        //超时后检查加载结果，未加载则重试
        ThreadUtils.getMainHandler().removeCallbacks(reloadTimer);
        reloadTimer = () -> onReloadTimeoutDeferred(activity, currentTimeMillis);
        ThreadUtils.runOnUiThreadDelayed(reloadTimer, time);
    }

    public static void showAd(AdRewardListener adRewardListener) {
        // Uses an empty game spot.
        showAd(true, "", adRewardListener);
    }

    public static void showAdUntilTimeout(AdRewardListener adRewardListener) {
        // With 5, checks run at about 0, 1, 2, 3, 4 and 5 seconds; if nothing is cached at the
        // sixth check (num 0), the wait fails.
        showAdUntilTimeout(adRewardListener, 5);
    }

    public static void showAd(String gameLableStr, AdRewardListener adRewardListener) {
        showAd(true, gameLableStr, adRewardListener);
    }


    public static void showAdUntilTimeoutDeferred(AdRewardListener adRewardListener, int num) {
        showAdUntilTimeoutNow(adRewardListener, num);
    }

    private static void showAdUntilTimeoutNow(AdRewardListener adRewardListener, int num) {

        showAdUntilTimeout(adRewardListener, num);
    }

    /**
     * Each pass either shows the ad, reschedules itself with num - 1 a second later, or fails at
     * num 0.
     */
    public static void showAdUntilTimeout(AdRewardListener adRewardListener, int num) {
        if(BaseConfig.idIsNull("REWARD_VIDEO_PLACEMENT_ID")){
            LogUtils.d(TAG+"id is null");
            AdEvent.showFailEvent(mCodeId, AdSDK.getMedSource(), AdType, AdTypeName, 0, "", 0, -1, "idIsNull", mGameSpot);
            if (adRewardListener != null) {
                adRewardListener.onReward(false);
            }
            return;
        }
        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null) {
            // The wait ends here too: its dialog closes and the caller hears the failure.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
            if (adRewardListener != null) {
                adRewardListener.onReward(false);
            }
            return;
        }
        if (loadingDialog == null) {
            // Created on the first pass of a wait; later passes reuse it even if the current
            // activity has changed.
            loadingDialog = new LoadingDialog(currentActivity);
        }

        //有缓存，立即显示
        if (isAdLoaded()) {
            if(loadingDialog.isShowing()) {
                //有弹框，直接关闭
                loadingDialog.dismiss();
            }
            // Dropped so the next wait builds a dialog on the activity current at that time.
            loadingDialog = null;
            // Goes through showAd with an empty spot, which checks the id and the activity again.
            showAd(adRewardListener);
        }
        //没缓存，且有容错率，准备广告，再过一秒回调
        else if (num > 0) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            // Returns early while a cycle is running.
            loadAd(currentActivity);
            // Runs again after 1000 ms with one fewer try left.
            ThreadUtils.runOnUiThreadDelayed(() -> showAdUntilTimeoutDeferred(adRewardListener, num - 1), 1000);
        }
        //超过了容错率，回调失败
        else {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
            if (adRewardListener != null) {
                adRewardListener.onReward(false);
            }
            // Reported as noCache with the last recorded placement and spot.
            AdEvent.showFailEvent(mCodeId, AdSDK.getMedSource(), AdType, AdTypeName, 0, "", 0, -1, "noCache", mGameSpot);
            //稍后再试
            Toast.makeText(currentActivity, "AD is preparing,Please Try again later!", Toast.LENGTH_SHORT).show();
        }
    }


    public static void showAd(boolean autoLoad,String gameLableStr,AdRewardListener adRewardListener) {
        // Stored before any check, so even a failed show changes the spot used by later events.
        RewardVideoAdHelper.mGameSpot=gameLableStr;
        if(BaseConfig.idIsNull("REWARD_VIDEO_PLACEMENT_ID")){
            LogUtils.d(TAG+"id is null");
            AdEvent.showFailEvent(mCodeId, AdSDK.getMedSource(), AdType, AdTypeName, 0, "", 0, -1, "idIsNull", mGameSpot);
            if (adRewardListener != null) {
                adRewardListener.onReward(false);
            }
            return;
        }
        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null) {
            LogUtils.d(TAG + "currentActivity is null.return");
            AdEvent.showFailEvent(mCodeId, AdSDK.getMedSource(), AdType, AdTypeName, 0, "", 0, -1, "currentActivityIsNull", mGameSpot);
            if (adRewardListener != null) {
                adRewardListener.onReward(false);
            }
            return;
        }
        //如果没加载
        if (!isAdLoaded()) {
            LogUtils.d(TAG + "ad not load,goto load.return");
            AdEvent.showFailEvent(mCodeId, AdSDK.getMedSource(), AdType, AdTypeName, 0, "", 0, -1, "noCache", mGameSpot);
            //回调失败，并同时启动加载
            loadAd(currentActivity);
            // isHaveTwo returns false, so this ends in onReward(false).
            if (RewardVideoAd.isHaveTwo() ) {
                AdEvent.showadRequestEvent(mCodeId, AdSDK.getMedSource2(), AdType, AdTypeName, 0, "", mGameSpot);
                RewardVideoAdHelper2.showAd(gameLableStr,adRewardListener);
            } else {
                if (adRewardListener != null) {
                    adRewardListener.onReward(false);
                }
            }
            //直接返回
            return;
        }
        // Cleared for each show so a reward from an earlier show cannot carry over.
        mAdRewarded.set(false);
        // The spot reaches the wrapper as a one-element array, where it becomes the label on its
        // revenue events.
        String[] strings = new String[1];
        strings[0] = RewardVideoAdHelper.mGameSpot;
        LogUtils.d(TAG + "start show ad");
        mAd.showAd(currentActivity, null,strings, new AdShowListener() {
            @Override
            public void onShown() {
                // Clearing the helper flag on display stops isAdLoaded from offering the same ad
                // again.
                LogUtils.d(TAG + "show success");
                //广告显示了
                isLoaded.set(false);
                //处理结果，是否显示成功或失败
                AdEvent.showSuccessEvent(mCodeId, RewardVideoAd.getAdValue("adSource"), AdSDK.getMedSource(), AdType
                        , AdTypeName, 0, "", 0, mGameSpot);

            }

            @Override
            public void onError(String message) {
                LogUtils.d(TAG + "show error，e=" + message);
                //广告显示错误
                mAdShowing.set(false);
                //处理结果，是否显示成功或失败
                AdEvent.showFailEvent(mCodeId, AdSDK.getMedSource(), AdType
                        , AdTypeName, 0, "", 0, -1, message, mGameSpot);


                if (adRewardListener != null) {
                    // A reward granted before the failure still counts.
                    adRewardListener.onReward(mAdRewarded.get());
                }
            }

            @Override
            public void onClose() {
                LogUtils.d(TAG + "show close");
                //广告已关闭
                mAdShowing.set(false);
                //处理结果，是否显示成功或失败，奖励用户

                if (adRewardListener != null) {
                    // Reports whether the reward callback fired before the ad closed.
                    adRewardListener.onReward(mAdRewarded.get());
                }
                // A new cycle starts after each close, using the activity captured when the show
                // began.
                loadAd(currentActivity);
                NativeAdHelper.showSplashAd();
            }

            @Override
            public void onClick() {
                LogUtils.d(TAG + "show click");
                AppOpenManager.setAdClickTime();

                //广告已点击
                AdEvent.clickEvent(mCodeId, AdSDK.getMedSource(), AdType, AdTypeName, 0, "");
            }

            @Override
            public void onRewarded() {
                LogUtils.d(TAG + "show rewarded");
                //奖励
                mAdRewarded.set(true);
            }
        });
    }

}
