/*
 * Loads and shows one cached splash (open) ad, keeping the SplashAd instance, its placement id and
 * the loading and loaded flags in static state shared by every caller. loadAd runs at most one
 * load at a time and marks the cache filled on success. showAd checks the placement id,
 * AdManager.canShowAd, the current activity and the cache in turn, and reports each failure
 * through AdEvent. It either retries on the UI thread after one second or attaches a reused
 * FrameLayout to the activity and shows the ad into it. Closing the ad destroys it, starts the
 * next load and updates the shared ad config.
 */
package com.torvotia.general.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torvotia.general.BaseConfig;
import com.torvotia.general.bean.AdConfig;
import com.torvotia.general.lifecycle.ActivityLifecycleTracker;
import com.torvotia.general.utils.Config;
import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.SPUtils;
import com.torvotia.general.utils.ThreadUtils;
import com.torvotia.general.utils.Utils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class SplashAdHelper {
    private static final String TAG = "SplashAdHelper.";
    /**
     * Open-ad type name and code from AdEvent, sent with every load, show and click event below.
     */
    private static final String AdTypeName = AdEvent.adTypeNameOpen;
    private static final int AdType = AdEvent.adTypeOpen;

    @SuppressLint("StaticFieldLeak")
    private static final FrameLayout mParent;
    /**
     * Claimed by getAndSet in loadAd so only one load runs at a time, and cleared by each of the
     * three load callbacks.
     */
    private static final AtomicBoolean mAdLoading;
    /**
     * True from a successful load until onShown. isAdLoaded needs it as well as the SDK's own
     * isLoaded, so a shown ad counts as empty even before it is destroyed.
     */
    private static final AtomicBoolean isLoaded;

    @SuppressLint("StaticFieldLeak")
    private static SplashAd mAd;
    /**
     * Id of the latest load. Show-fail events send it even before any load has run, when it is
     * still null.
     */
    private static String mCodeId;

    /**
     * Private and never changed, so every load event reports 0 here.
     */
    private static int reloadNum = 0;

    /**
     * Retry counter shared by the missing-activity and no-cache paths of showAd. Being static, it
     * is one count for all pending show chains.
     */
    public static int tryNum = 0;


    static {
        // Built once at class load from Utils.getContext() and reused as the container for every
        // show; each show moves it into the current activity.
        mParent = new FrameLayout(Utils.getContext());
        mAdLoading = new AtomicBoolean();
        isLoaded = new AtomicBoolean();
    }

    /**
     * The remote "splash" config wins. Only when it is absent does the stored splash_mode
     * preference apply, defaulting to 0. Mode 1 turns on the no-cache retries in showAd.
     */
    public static int getMode() {
        AdConfig adConfig = Config.getInstance().getAdConfig("splash");
        LogUtils.d(TAG + "adConfig: " + adConfig);
        int i;
        if (adConfig == null) {
            i = SPUtils.getInt("splash_mode", 0);
            LogUtils.d(TAG + "splashMode is " + i);
        } else {
            i = adConfig.getMode();
        }
        LogUtils.d(TAG + "mode: " + i);
        return i;
    }

    /**
     * Same lookup as getMode: remote config first, then the stored splash_swi value, defaulting to
     * 0.
     */
    public static int getSwitch() {
        AdConfig adConfig = Config.getInstance().getAdConfig("splash");
        LogUtils.d(TAG + "adConfig: " + adConfig);
        int i;
        if (adConfig == null) {
            i = SPUtils.getInt("splash_swi", 0);
            LogUtils.d(TAG + "splashSwi is " + i);
        } else {
            i = adConfig.getSwi();
        }
        LogUtils.d(TAG + "switch: " + i);
        return i;
    }


    /**
     * Once the ad is destroyed, isAdLoaded is false, so the loadAd call below actually starts a
     * fresh load when an activity is in front.
     */
    public static void hideAd() {
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }

        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null) {
            return;
        }
        loadAd(currentActivity);
    }


    /**
     * All three must hold: an instance exists, the SDK reports it loaded, and it has not been
     * shown since loading.
     */
    public static boolean isAdLoaded() {
        return (mAd != null && mAd.isLoaded() && isLoaded.get());
    }


    private static void showAdRetry() {
        showAd();
    }

    private static void showAdRetryLater() {
        showAd();
    }


    /**
     * 加载开屏广告
     *
     * @param currentActivity 开屏广告接口所需的上下文对象
     */
    public static void loadAd(Activity currentActivity) {
        // Returns before the loading flag is touched, so a missing id never leaves mAdLoading
        // stuck at true.
        if (BaseConfig.idIsNull("SPLASH_PLACEMENT_ID")) {
            LogUtils.d(TAG + "load id is null");
            return;
        }

        if (isAdLoaded()) {
            LogUtils.d(TAG + "is loaded,return");
            return;
        }

        // A second caller during a load returns here without starting another load or destroying
        // the pending instance.
        if (mAdLoading.getAndSet(true)) {
            LogUtils.d(TAG + "is loading,return");
            return;
        }

        // Drops a failed or already shown instance before creating a fresh one.
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }

        final long currentTimeMillis = System.currentTimeMillis();  // 取广告开始加载的时间


        mAd = SplashAd.newInstance();
        LogUtils.d(TAG + "start load");
        mCodeId = AdUtils.getMoreId(AdType, SPUtils.getString("SPLASH_PLACEMENT_ID"), 0);  // 取id

        // 加载事件
        AdEvent.loadEvent(mCodeId, com.torvotia.general.AdSDK.getMedSource(), AdType, AdTypeName, 0, "", reloadNum, "");

        AdLogHelper.log(TAG, mCodeId);  // 拼接日志字符串进行打印
        // The callbacks run later. The start time captured above goes to the fill and fail events.
        mAd.loadAd(currentActivity, mCodeId,
                new AdLoadListener() {
                    @Override
                    public void onError(String s) {  // 广告加载失败
                        LogUtils.d(TAG + "load error");


                        // Clearing the flag lets the next loadAd try again. isLoaded stays false,
                        // so showAd still sees no cache.
                        mAdLoading.set(false);


                        // 加载失败事件
                        AdEvent.loadFailEvent(mCodeId,com.torvotia.general.AdSDK.getMedSource(), AdType,AdTypeName,0,"",reloadNum,-1,s,currentTimeMillis);
                    }


                    @Override
                    public void onLoaded(String s) {  // 广告加载成功
                        LogUtils.d(TAG + "load success");


                        mAdLoading.set(false);
                        // With isLoaded set, isAdLoaded turns true for the next showAd.
                        isLoaded.set(true);


                        // 加载成功事件
                        AdEvent.loadFillEvent(mCodeId,"",com.torvotia.general.AdSDK.getMedSource(),AdType,AdTypeName,0,"",reloadNum,currentTimeMillis,s);
                    }


                    @Override
                    public void onTimeout() {  // 加载超时
                        LogUtils.d(TAG + "load timeout");
                        // A timeout is handled like an error: the flag is cleared and a fail event
                        // is sent with code -1 and reason "timeout".
                        mAdLoading.set(false);


                        // 加载失败事件
                        AdEvent.loadFailEvent(mCodeId,com.torvotia.general.AdSDK.getMedSource(),AdType,AdTypeName,0,"",reloadNum,-1, "timeout", currentTimeMillis);
                    }
                });
    }


    /**
     * Shows with no listener, so the outcome is visible only through AdEvent.
     */
    public static void showAd() {
        showAd(null);
    }


    /**
     * isLoadWhenNull defaults to true. The three-argument overload only forwards it to its
     * scheduled retries and never reads it otherwise.
     */
    public static void showAd(AdRewardListener adRewardListener) {
        showAd(true, adRewardListener);
    }

    /**
     * The checks run in a fixed order: placement id, canShowAd, current activity, then cache. Each
     * failed check sends a show-fail event and ends with onReward(false) unless a retry is
     * scheduled.
     */
    public static void showAd(boolean isLoadWhenNull, AdRewardListener adRewardListener) {

        if (BaseConfig.idIsNull("SPLASH_PLACEMENT_ID")) {
            LogUtils.d(TAG + "id is null");


            // 当广告 ID 为空时 调用展示失败的回调接口 并在参数列表中传入 false，表示展示失败
            AdEvent.showFailEvent(mCodeId, com.torvotia.general.AdSDK.getMedSource(), AdType, AdTypeName, 0, "", 0, -1, "idIsNull", "");
            if (adRewardListener != null) {
                adRewardListener.onReward(false);
            }


            return;
        }

        // 判断当前广告配置是否允许展示 不允许则结束返回
        if (!AdManager.canShowAd("splash")) {
            LogUtils.d(TAG + "Not open splash.return");
            // 调用展示失败的回调接口
            AdEvent.showFailEvent(mCodeId, com.torvotia.general.AdSDK.getMedSource(), AdType, AdTypeName, 0, "", 0, -1, "notMatch", "");
            if (adRewardListener != null) {
                adRewardListener.onReward(false);
            }
            return;
        }


        // 获取目前 activity
        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null) {
            LogUtils.d(TAG + "currentActivity is null");


            // 调用展示失败的回调接口 ，因为 activity 为空在当前页面无法展示
            AdEvent.showFailEvent(mCodeId, com.torvotia.general.AdSDK.getMedSource(), AdType, AdTypeName, 0, "", 0, -1, "currentActivityIsNull", "");

            // Only one retry for a missing activity. tryNum is shared with the no-cache retries
            // below and is reset when a show finds a loaded ad or the retries run out, so a retry
            // spent here leaves two of the three no-cache retries. A retry carries this listener,
            // which gets the result of the last try.
            if (tryNum < 1) {
                tryNum ++;
                // Runs on the UI thread 1000 ms later with the same arguments, so the retry passes
                // through every check again.
                ThreadUtils.runOnUiThreadDelayed(() -> showAd(isLoadWhenNull, adRewardListener), 1000);
            } else {
                tryNum = 0;
                if (adRewardListener != null) {
                    adRewardListener.onReward(false);
                }
            }


            return;
        }


        // 没有可用缓存时上报失败并重新加载，模式为 1 时延时重试展示
        if (!isAdLoaded()) {
            LogUtils.d(TAG + "Show Splash Ad,not loaded." + tryNum);


            // 调用展示失败的回调接口，因为当前没有缓存
            AdEvent.showFailEvent(mCodeId, com.torvotia.general.AdSDK.getMedSource(), AdType, AdTypeName, 0, "", 0, -1, "noCache", "");


            // 重新加载开屏广告
            loadAd(currentActivity);


            // Only mode 1 retries. With tryNum at 0, the misses schedule retries at tryNum 1, 2
            // and 3, each 1000 ms apart, and the fourth miss resets tryNum and reports false.
            // Other modes fail at once. Each miss also calls loadAd, which returns early while a
            // load is in flight, so the retries do not stack loads.
            if (getMode() == 1) {
                if (tryNum < 3) {
                    tryNum ++;
                    ThreadUtils.runOnUiThreadDelayed(() -> showAd(isLoadWhenNull, adRewardListener), 1000);
                    return;
                }
            }

            tryNum = 0;
            if (adRewardListener != null) {
                adRewardListener.onReward(false);
            }

            return;
        }


        // 有广告填充，重置重试次数
        tryNum = 0;


        // 在界面底部居中加载广告容器，保证广告展示
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Full width, natural height and pinned to the bottom. addContentView lays the container
        // over the activity's existing content rather than replacing it.
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // Moved into the current activity on every show, so it never stays on an earlier one.
        if (mParent.getParent() != null) {
            ((ViewGroup) mParent.getParent()).removeView(mParent);
        }
        // addContentView throws if the view already has a parent, which is why the container is
        // detached from any earlier activity first.
        currentActivity.addContentView(mParent, params);


        String[] ads = new String[]{""};
        LogUtils.d(TAG + "start show");
        // The listener captures adRewardListener, so click, reward and close can each call
        // onReward(true) during a single show.
        mAd.showAd(currentActivity, mParent, ads, new AdShowListener() {
            @Override
            public void onClick() {


                LogUtils.d(TAG + "show.onClick");


                AdEvent.clickEvent(mCodeId, com.torvotia.general.AdSDK.getMedSource(), AdType, AdTypeName, 0, "");


                if (adRewardListener != null) {
                    adRewardListener.onReward(true);
                }
            }


            @Override
            public void onClose() {
                LogUtils.d(TAG + "show.onClose");


                // Destroys this ad and starts the next load before the config counters below are
                // updated.
                hideAd();


                // 关闭之后更新广告相关数据
                Map<String,Object> mp = Config.getInstance().getCurrentAdConfigs();
                // The count starts at 0 when the key is missing, so the first close stores 1 and
                // the next stores 2. The cast unboxes the stored value and expects an Integer.
                int adCount = mp.get("splashImpCapacity") != null ? (int)mp.get("splashImpCapacity") : 0;
                adCount ++;
                mp.put("splashImpCapacity",adCount);
                // Writes the close time in milliseconds into the map returned by
                // getCurrentAdConfigs, beside the count.
                mp.put("splashShowMillis", System.currentTimeMillis());


                if (adRewardListener != null) {
                    adRewardListener.onReward(true);
                }
            }


            @Override
            public void onError(String e) {


                LogUtils.d(TAG + "show.onError,e=" + e);
                // Reports the SDK's error text as the fail reason with code -1.
                AdEvent.showFailEvent(mCodeId, com.torvotia.general.AdSDK.getMedSource(), AdType, AdTypeName, 0, "", 0, -1, e, "");


                if (adRewardListener != null) {
                    adRewardListener.onReward(false);
                }
            }


            @Override
            public void onRewarded() {
                LogUtils.d(TAG + "show.onRewarded");


                if (adRewardListener != null) {
                    adRewardListener.onReward(true);
                }
            }


            @Override
            public void onShown() {
                LogUtils.d(TAG + "show.onShown");


                // Clearing the flag when the ad appears, not when it closes, makes any showAd call
                // in the meantime take the no-cache path.
                isLoaded.set(false);


                // 展示成功事件
                AdEvent.showSuccessEvent(mCodeId,"",com.torvotia.general.AdSDK.getMedSource(),AdType,AdTypeName,0,"",0,"");
            }
        });

    }

    /**
     * Both retry entry points call showAd() at once with no listener. Any delay is left to the
     * caller.
     */
    public static void retryShowAd() {
        showAdRetry();
    }

    public static void retryShowAdLater() {
        showAdRetryLater();
    }
}
