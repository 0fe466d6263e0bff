/*
 * Keeps one rewarded video ad in static state, loading it through a timeout-and-retry cycle and
 * showing it to a caller that gets a single reward result. loadAd starts a cycle and loadMean runs
 * each attempt and reports events. reLoadMean then arms a main-thread timer, and when it fires
 * onLoadTimeout retries until the configured limit. showAd reports failure and starts a load when
 * nothing is cached; otherwise it shows the ad and passes on, at close or error, whether the
 * reward callback fired. showAdUntilTimeout polls once a second behind a loading dialog and shows
 * the ad as soon as one is loaded.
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

/*
激励视频广告调用类
 */
public class RewardVideoAdHelper2 {
    private static final String TAG = "RewardVideoAdHelper2.";
    //广告类型
    private static final int AdType = AdEvent.adTypeRewardedVideo;
    private static final String AdTypeName = AdEvent.adTypeNameRewardedVideo;
    //广告实例
    private static RewardVideoAd2 mAd;
    /**
     * Set while a load attempt is in flight; loadAd uses getAndSet so only one cycle starts at a
     * time, and a fill, an error, a timeout or the final retry clears it.
     */
    private static final AtomicBoolean mAdLoading = new AtomicBoolean();
    private static final AtomicBoolean mAdShowing = new AtomicBoolean();
    /**
     * Set on a fill and cleared on impression, so isAdLoaded stops reporting a spent ad before mAd
     * is replaced.
     */
    private static final AtomicBoolean isLoaded = new AtomicBoolean();
    /**
     * Reset before each show and set by the reward callback; its value at close or error is what
     * the listener receives.
     */
    private static final AtomicBoolean mAdRewarded = new AtomicBoolean();
    private static String mCodeId;
    private static boolean isTimeout = false;
    /**
     * Made on the activity current when a wait starts, and dropped when that wait ends.
     */
    private static LoadingDialog loadingDialog;
    /**
     * The pending load timeout; a fill or the next attempt's timer cancels it.
     */
    private static Runnable reloadTimer;
    /**
     * Number of load attempts in the current cycle. It is reset when loadAd starts a cycle and
     * after a successful load, and grows by one in reLoadMean.
     */
    private static int reloadNum = 0;
    /**
     * Spot from the latest showAd call, attached to load and show events.
     */
    private static String mGameSpot = "";

    /**
     * True only after a fill and before its impression: both the ad object and this helper's own
     * flag must agree.
     */
    public static boolean isAdLoaded(){
        return mAd != null && mAd.isLoaded() && isLoaded.get();
    }

    /*
    加载超时
     */
    static void onLoadTimeout(final Activity activity,final long loadTime){
        //已加载，return
        if (isLoaded.get()){
            return;
        }

        // Reached when the timer fires without a fill. With retry_limit 3, attempts 1, 2 and 3
        // each arm a timer, and the third timeout clears the loading flag instead of retrying, so
        // a later loadAd can start a new cycle.
        isTimeout = true;
        int reloadMaxNum = Config.getInstance().getIntFetch("retry_limit", Constants.defaultRetryLimit);
        if (reloadNum < reloadMaxNum){
            LogUtils.d(TAG + "load timeout,reload." + reloadNum + ",reloadMaxNum=" + reloadMaxNum);
            // The retry keeps the cycle's original loadTime and reuses the same mAd instance.
            loadMean(activity,loadTime,"reLoad");
        }else {
            mAdLoading.set(false);
        }
    }

    /**
     * 显示广告直到超时
     * @param adRewardListener 显示广告回调
     */
    static void retryShowAdUntilTimeout(final AdRewardListener adRewardListener, int retryNum) {
        // Target of the delayed poll; it carries the decremented count back into
        // showAdUntilTimeout.
        showAdUntilTimeout(adRewardListener, retryNum);
    }

    /**
     * 加载广告
     * @param activity 上下文
     */
    public static void loadAd(final Activity activity){
        // 判断广告位id是否为空
        if (BaseConfig.idIsNull("REWARD_VIDEO_PLACEMENT_ID_2")){
            LogUtils.d(TAG + "load id is null");
            return;
        }
        // 广告已加载，return
        if (isAdLoaded()){
            LogUtils.d(TAG + "is loaded,return");
            return;
        }
        // 广告加载中，return
        if (mAdLoading.getAndSet(true)) {
            LogUtils.d(TAG + "is loading,return");
            return;
        }
        // A new cycle starts its retry count; calls during a running load, such as those from
        // showAdUntilTimeout, leave it.
        reloadNum = 0;

        //释放上一次的广告资源
        if (mAd != null){
            // Destroyed before a new instance is made so only one ad object is held; a shown ad
            // lands here because its isLoaded flag is already cleared.
            mAd.destroy();
            mAd = null;
        }

        LogUtils.d(TAG + "load ad");
        // Start time of the whole cycle, passed through every retry to the fill and fail events.
        long loadTime = System.currentTimeMillis();
        mAd = RewardVideoAd2.newInstance();
        loadMean(activity,loadTime,"load");
    }

    /**
     * Runs one attempt on the current mAd. The load event sends reloadNum before reLoadMean
     * increments it (0 on the first attempt), while callbacks arriving after this returns see the
     * incremented value (1).
     */
    private static void loadMean(final Activity activity,final long loadTime,String loadTypeName){
        AdLogHelper.log(TAG + "start ",loadTypeName);
        // Set again because retries come from onLoadTimeout, and an earlier onError or onTimeout
        // may have cleared the flag.
        mAdLoading.set(true);
        mCodeId = AdUtils.getMoreId(4, SPUtils.getString("REWARD_VIDEO_PLACEMENT_ID_2"), 0);
        AdEvent.loadEvent(mCodeId,AdSDK.getMedSource2(),AdType,AdTypeName,0,"",reloadNum,mGameSpot);
        mAd.loadAd(activity, mCodeId, new AdLoadListener() {
            @Override
            public void onLoaded(String adSource) {
                LogUtils.d(TAG + "load success");
                //广告已加载
                mAdLoading.set(false);
                isLoaded.set(true);
                // Cancels the pending timeout so a filled ad does not trigger a retry;
                // onLoadTimeout also checks isLoaded as a second guard.
                ThreadUtils.getMainHandler().removeCallbacks(reloadTimer);
                AdEvent.loadFillEvent(mCodeId,RewardVideoAd2.getAdValue("adSource"),AdSDK.getMedSource2(),AdType,AdTypeName,0,"",reloadNum,loadTime,adSource);
                reloadNum = 0;
            }

            @Override
            public void onError(String error) {
                LogUtils.d(TAG + "load error，e=" + error);
                //广告加载失败
                mAdLoading.set(false);
                // Only the flag is cleared; the timer stays armed, so unless a new cycle replaces
                // it, onLoadTimeout still retries up to the limit.
                AdEvent.loadFailEvent(mCodeId,AdSDK.getMedSource2(),AdType,AdTypeName,0,"",reloadNum,-1,error,loadTime);
            }

            @Override
            public void onTimeout() {
                LogUtils.d(TAG + "load timeout");
                mAdLoading.set(false);
                AdEvent.loadFailEvent(mCodeId,AdSDK.getMedSource2(),AdType,AdTypeName,0,"",reloadNum,-1,"timeout",loadTime);
            }
        });
        reLoadMean(activity, loadTime);
    }

    /*
    加载超时重试
    */
    private static void reLoadMean(final Activity activity,final long loadTime){
        isTimeout = false;
        reloadNum += 1;
        // Each attempt waits longer: with time_out 10, attempt 1 waits 10 s, attempt 2 waits 20 s,
        // attempt 3 waits 30 s.
        long loadTimeout = Config.getInstance().getIntFetch("time_out", Constants.defaultTimeout) * 1000L * reloadNum;
        LogUtils.d(TAG + "load timeout,time=" + loadTimeout);
        // Removing the old timer first keeps at most one timeout pending, even when a new cycle
        // starts while an old timer is armed.
        ThreadUtils.getMainHandler().removeCallbacks(reloadTimer);
        reloadTimer = () -> onLoadTimeout(activity, loadTime);
        ThreadUtils.runOnUiThreadDelayed(reloadTimer, loadTimeout);
    }

    /**
     * 显示广告
     * @param adRewardListener 显示广告回调
     */
    public static void showAd(String spot,final AdRewardListener adRewardListener){
        showAd(true,spot,adRewardListener);
    }

    /**
     * 显示广告直到超时
     * @param adRewardListener 显示广告回调
     */
    public static void showAdUntilTimeout(final AdRewardListener adRewardListener) {
        // Allows up to five one-second waits before reporting failure.
        showAdUntilTimeout(adRewardListener, 5);
    }

    /**
     * 显示广告
     * @param adRewardListener 显示广告回调
     */
    public static void showAd(boolean isStartCountDown,String spot,final AdRewardListener adRewardListener){
        // Stored before any check so failure events also carry this spot.
        mGameSpot = spot;
        LogUtils.d(TAG + "show");
        // 判断广告位id是否为空
        if (BaseConfig.idIsNull("REWARD_VIDEO_PLACEMENT_ID_2")){
            LogUtils.d(TAG + "id is null");
            AdEvent.showFailEvent(mCodeId,AdSDK.getMedSource2(),AdType,AdTypeName,0,"",0,-1,"idIsNull",mGameSpot);
            if (adRewardListener != null){
                adRewardListener.onReward(false);
            }
            return;
        }
        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null){
            LogUtils.d(TAG + "currentActivity is null.return");
            AdEvent.showFailEvent(mCodeId,AdSDK.getMedSource2(),AdType,AdTypeName,0,"",0,-1,"currentActivityIsNull",mGameSpot);
            if (adRewardListener != null){
                adRewardListener.onReward(false);
            }
            return;
        }
        // 广告未加载，加载后return
        if (!isAdLoaded()){
            LogUtils.d(TAG + "ad not load,goto load.return");
            // The caller hears failure at once; the load started below only prepares an ad for a
            // later call.
            if (adRewardListener != null){
                adRewardListener.onReward(false);
            }
            AdEvent.showFailEvent(mCodeId,AdSDK.getMedSource2(),AdType,AdTypeName,0,"",0,-1,"noCache",mGameSpot);
            loadAd(currentActivity);
            return;
        }

        // Cleared per show so a reward from an earlier ad cannot leak into this result.
        mAdRewarded.set(false);
        AdShowListener adShowListener = new AdShowListener() {
            @Override
            public void onShown() {
                //广告显示
                LogUtils.d(TAG + "show success");
                // Cleared on impression so isAdLoaded turns false and the same ad is not offered
                // again.
                isLoaded.set(false);
                AdEvent.showSuccessEvent(mCodeId,RewardVideoAd2.getAdValue("adSource"),AdSDK.getMedSource2(),AdType,AdTypeName,0,"",0,mGameSpot);
            }

            @Override
            public void onError(String error) {
                // 广告错误
                LogUtils.d(TAG + "show error，e=" + error);
                mAdShowing.set(false);
                AdEvent.showFailEvent(mCodeId,AdSDK.getMedSource2(),AdType,AdTypeName,0,"",0,-1,error,mGameSpot);
                // The listener gets the reward state seen so far, true if onRewarded fired before
                // the error.
                if (adRewardListener != null){
                    adRewardListener.onReward(mAdRewarded.get());
                }
            }

            @Override
            public void onClose() {
                // 广告关闭
                LogUtils.d(TAG + "show close");

                mAdShowing.set(false);
                if (adRewardListener != null){
                    adRewardListener.onReward(mAdRewarded.get());
                }
                // Starts loading the next ad against the activity that showed this one.
                loadAd(currentActivity);

                NativeAdHelper.showSplashAd();
            }

            @Override
            public void onClick() {
                LogUtils.d(TAG + "show click");
                AppOpenManager.setAdClickTime();
                // 广告点击
                AdEvent.clickEvent(mCodeId,AdSDK.getMedSource2(),AdType,AdTypeName,0,"");
            }

            @Override
            public void onRewarded() {
                // 广告奖励
                LogUtils.d(TAG + "show rewarded");
                mAdRewarded.set(true);
            }
        };
        // The spot is passed as the only extra.
        String[] spots = {mGameSpot};
        LogUtils.d(TAG + "start show ad");
        mAd.showAd(currentActivity,null,spots,adShowListener);
    }


    /**
     * 显示广告，如果没准备好或超时，显示提示
     * @param adRewardListener 显示广告回调
     * @param loopCount 广告准备或超时的重试次数
     */
    public static void showAdUntilTimeout(final AdRewardListener adRewardListener,int loopCount) {
        //判断广告位id是否为空
        if (BaseConfig.idIsNull("REWARD_VIDEO_PLACEMENT_ID_2")){
            LogUtils.d(TAG + "id is null");
            AdEvent.showFailEvent(mCodeId,AdSDK.getMedSource2(),AdType,AdTypeName,0,"",0,-1,"idIsNull",mGameSpot);
            if (adRewardListener != null){
                adRewardListener.onReward(false);
            }
            return;
        }
        final Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null){
            // The wait ends here too: its dialog closes and the caller hears the failure.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
            if (adRewardListener != null){
                adRewardListener.onReward(false);
            }
            return;
        }
        // One dialog is kept across polls; it is built on the activity current at the first poll
        // and reused even if a later poll sees another activity.
        if (loadingDialog == null){
            loadingDialog = new LoadingDialog(currentActivity);}
        // With an ad ready, the dialog closes and showAd repeats the id, activity and loaded
        // checks before showing.
        if (isAdLoaded()) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
            showAd(mGameSpot,adRewardListener);
        } else if (loopCount > 0) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            // loadAd returns without action while a load is in flight, so calling it on every poll
            // starts a cycle only when none is running.
            loadAd(currentActivity);

            // Each poll schedules the next with a count one lower; starting at 5, the count
            // reaches 0 after about five seconds.
            ThreadUtils.runOnUiThreadDelayed(() -> retryShowAdUntilTimeout(adRewardListener, loopCount - 1), 1000L);
        }else {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
            // Out of polls: the caller hears failure, a fail event is sent and a short toast is
            // shown.
            if (adRewardListener != null){
                adRewardListener.onReward(false);
            }
            AdEvent.showFailEvent(mCodeId,AdSDK.getMedSource2(),AdType,AdTypeName,0,"",0,-1,"noCache",mGameSpot);
            Toast.makeText(currentActivity,"AD is preparing,Please Try again later!", Toast.LENGTH_SHORT).show();
        }

    }
}
