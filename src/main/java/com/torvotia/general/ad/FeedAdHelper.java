package com.torvotia.general.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torvotia.general.AdSDK;
import com.torvotia.general.BaseConfig;
import com.torvotia.general.Constants;
import com.torvotia.general.bean.AdConfig;
import com.torvotia.general.lifecycle.ActivityLifecycleTracker;
import com.torvotia.general.utils.Config;
import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.SPUtils;
import com.torvotia.general.utils.SizeUtils;
import com.torvotia.general.utils.ThreadUtils;
import com.torvotia.general.utils.Utils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * FeedAd helper
 */
public class FeedAdHelper {
    /**
     * ad type
     */
    private static final int AdType = AdEvent.adTypeFeed;

    /**
     * ad name
     */
    private static final String AdTypeName = AdEvent.adTypeNameFeed;

    /**
     * log head
     */
    private static final String TAG = "NativeFeedAdHelper.";

    /**
     * ad
     */
    @SuppressLint("StaticFieldLeak")
    public static FeedAd mAd;

    /**
     * ad codeId
     */
    private static String mCodeId;

    /**
     * This single container is shared by every show and is built from the application context, not
     * an activity.
     */
    @SuppressLint("StaticFieldLeak") private static final FrameLayout mParent = new FrameLayout(Utils.getContext());

    /**
     * is loading
     */
    private static final AtomicBoolean mAdLoading = new AtomicBoolean();

    /**
     * is loaded
     */
    private static final AtomicBoolean isLoaded = new AtomicBoolean();

    /**
     * if is timeout
     */
    private static boolean isTimeout = false;

    /**
     * reload number
     */
    private static int reloadNum = 0;

    /**
     * Start time of the load still waiting for its ad, 0 when none is. A reload timer set by any
     * other load does nothing.
     */
    private static long loadStartTime = 0;
    private static boolean isFirstShow = true;
    private static int isTryLoadMaxNum = 3;
    private static int isTryLoadNum = 0;
    private static String mGameSpot = "";

    /**
     * ad control string name
     */
    private static final String feedControlStr = "native";

    /**
     * ad control:switch
     */
    public static int feedControlSwitch;
    /**
     * The switch is on when unset.
     */
    private static final int controlSwitchIgnore = 1;

    /**
     * ad control: delay
     */
    public static int feedControlDelay;
    /**
     * The delay is 5 when unset.
     */
    private static final int controlDelayIgnore = 5;

    /**
     * ad control: chance
     */
    public static int feedControlChance;
    /**
     * The chance is 0 when unset.
     */
    private static final int controlChanceIgnore = 0;

    /**
     * ad control: close
     */
    public static int feedControlClose;
    /**
     * The close value is 1 when unset.
     */
    private static final int controlCloseIgnore = 1;

    //get ad control
    public static void getFeedAdControl() {
        // A null config leaves every control value as it was. Before the first successful fetch
        // the switch is still 0, so showAd reports notOpen.
        AdConfig adConfig = Config.getInstance().getAdConfig(feedControlStr);
        LogUtils.d(TAG + "adConfig: " +adConfig);
        if (adConfig == null) return;
        Config.getInstance().getCurrentAdConfigs();

        //get ad switch
        if (adConfig.getSwi() == -1) {
            feedControlSwitch = controlSwitchIgnore;
        } else {
            feedControlSwitch = adConfig.getSwi();
        }
        LogUtils.d(TAG + "feedControlSwitch: " + feedControlSwitch);

        // get ad delay
        if (adConfig.getDelay() == -1) {
            feedControlDelay = controlDelayIgnore;
        } else {
            feedControlDelay = adConfig.getDelay();
        }
        LogUtils.d(TAG + "feedControlDelay: " + feedControlDelay);

        // get ad chance
        if (adConfig.getChance() == -1) {
            feedControlChance = controlChanceIgnore;
        } else {
            feedControlChance = adConfig.getChance();
        }
        LogUtils.d(TAG + "feedControlChance: " + feedControlChance);

        //get ad close
        if (adConfig.getClose() == -1) {
            feedControlClose = controlCloseIgnore;
        } else {
            feedControlClose = adConfig.getClose();
        }
        LogUtils.d(TAG + "feedControlClose: " + feedControlClose);
    }

    // get ad ready status
    public static boolean getReady() {
        // This reads only the flag. Unlike isAdLoaded it ignores whether mAd exists.
        return isLoaded.get();
    }

    // hide ad,stop ad if possible
    public static void hideAd() {
        // Closing or hiding always preloads the next ad when an activity is available. A load of
        // the destroyed ad never reports back, so its loading flag and timer are let go here.
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
            mAdLoading.set(false);
            loadStartTime = 0;
        }

        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null) return;

        // auto load new ad
        loadAd(currentActivity);
    }

    //check ad status
    public static boolean isAdLoaded() {
        // All three must hold. onShown clears isLoaded, so an ad already shown counts as not
        // loaded even if the SDK still reports ready.
        return mAd != null && mAd.isLoaded() && isLoaded.get();
    }

    //load ad
    public static void loadAd(Activity activity) {
        loadAd(activity, false, "", "", "", "");
    }

    //load ad mean
    private static void loadMean(Activity activity, long startTime, String type,
                                 boolean isShow, String position, String adType, String folder,
                                 String loop) {
        LogUtils.d(TAG + "start " + type);
        // Only timer-driven reloads count toward retry_limit and the growing wait.
        if (type.equals("reLoad")) {
            reloadNum++;
        }
        String widgetId = AdUtils.getMoreId(1, SPUtils.getString("NATIVE_FEED_ID"), 0);
        AdLogHelper.log(TAG, widgetId);
        mCodeId = widgetId;
        AdEvent.loadEvent(mCodeId, AdSDK.getMedSource(),
                AdType, AdTypeName, 0, "",
                reloadNum, mGameSpot);
        // mAd must already exist. loadAd creates it just before the first call.
        mAd.loadAd(activity, widgetId, new AdLoadListener() {
            @Override
            public void onLoaded(String creativeId) {
                LogUtils.d(TAG + "load success");
                mAdLoading.set(false);
                isLoaded.set(true);
                loadStartTime = 0;
                // The fill event reports the reloads this load took; the counter then starts over.
                AdEvent.loadFillEvent(mCodeId, FeedAd.getAdValue("adSource"),
                        AdSDK.getMedSource(), AdType, AdTypeName,
                        0, "", reloadNum,
                        startTime, creativeId);
                reloadNum = 0;
                if (isShow) {
                    showAd(position, adType, folder, loop, mGameSpot);
                }
            }

            @Override
            public void onError(String e) {
                LogUtils.d(TAG + "load error." + e);
                mAdLoading.set(false);
                AdEvent.loadFailEvent(mCodeId, AdSDK.getMedSource(),
                        AdType, AdTypeName, 0, "",
                        reloadNum, -1, e,
                        startTime);
            }

            @Override
            public void onTimeout() {
                LogUtils.d(TAG + "load timeout");
                mAdLoading.set(false);
                AdEvent.loadFailEvent(mCodeId, AdSDK.getMedSource(),
                        AdType, AdTypeName, 0, "",
                        reloadNum, -1, "timeout",
                        startTime);
            }
        });

        //start timer to reload ad if timeout
        reLoadMean(activity, startTime, type, isShow, position, adType, folder, loop);
    }

    //controller timeout if loading
    private static void reLoadMean(Activity activity, long startTime, String type,
                                   boolean isShow, String position, String adType, String folder,
                                   String loop) {
        isTimeout = false;
        // The first attempt bumps reloadNum from 0 to 1 so the wait is never zero. The wait grows
        // with each retry: with time_out 10 and retry_limit 3 the waits are 10 s, 20 s and 30 s,
        // with reloads after the first two only.
        if (reloadNum == 0) {
            reloadNum++;
        }
        int timeoutNum = Config.getInstance().getIntFetch(
                "time_out", Constants.defaultTimeout);
        // Multiplying by 1000L makes the product a long, so a large timeout times the retry count
        // does not overflow an int.
        long time = timeoutNum * 1000L * reloadNum;
        LogUtils.d(TAG + "timeoutNum=" + timeoutNum);
        ThreadUtils.runOnUiThreadDelayed(() -> {
            // Only a successful load stops the chain. An error or timeout callback leaves isLoaded
            // false, so the timer still reloads; a timer of an earlier load does nothing.
            if (!isLoaded.get() && startTime == loadStartTime) {
                isTimeout = true;
                // The limit is read when the timer fires, so a changed config applies to a chain
                // already running.
                int num = Config.getInstance().getIntFetch(
                        "retry_limit", Constants.defaultRetryLimit);
                if (reloadNum < num) {
                    LogUtils.d(TAG + "load timeout,reload." + reloadNum + ",reloadMaxNum=" + num);
                    loadMean(activity, startTime, "reLoad",
                            isShow, position, adType, folder, loop);
                }
            }
        }, time);
    }

    /**
     * show ad with default setting
     */
    public static void showAd() {
        showAd("center", "0", "", "0", "");
    }

    /**
     * load ad
     */
    public static void loadAd(Activity activity, boolean isShow, String position, String adType, String folder, String loop) {

        if (BaseConfig.idIsNull("NATIVE_FEED_ID")) {
            LogUtils.d(TAG + "load id is null");
            return;
        }

        // This reset runs before the early returns, so any call restarts the retry count even
        // while an earlier load is still in flight.
        reloadNum = 0;
        // A loaded ad is kept unless isShow is set. In that case it is destroyed below and
        // replaced.
        if (isAdLoaded() && !isShow) {
            LogUtils.d(TAG + "ad is loaded,return");
            return;
        }
        // getAndSet claims the loading slot atomically. Only the onLoaded, onError and onTimeout
        // callbacks and hideAd release it.
        if (mAdLoading.getAndSet(true)) {
            LogUtils.d(TAG + "ad is loading,return");
            return;
        }
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
            isLoaded.set(false);
        }
        LogUtils.d(TAG + "start load,");
        // This start time is passed unchanged to every reload, so fill and fail events measure
        // from the first request.
        long startTime = System.currentTimeMillis();
        loadStartTime = startTime;
        mAd = FeedAd.newInstance();
        loadMean(activity, startTime, "load",
                isShow, position, adType, folder, loop);
    }

    //show ad
    public static void showAd(String position, String adType, String folder, String loop, String gameSpot) {
        // The spot is stored before the id check, so even the idIsNull failure event carries it.
        mGameSpot = gameSpot;
        if (BaseConfig.idIsNull("NATIVE_FEED_ID")) {
            LogUtils.d(TAG + "id is null");
            AdEvent.showFailEvent(mCodeId, AdSDK.getMedSource(),
                    AdType, AdTypeName, 0, "",
                    0, -1, "idIsNull",
                    mGameSpot);
            return;
        }
        // adType must be a numeric string, or parseInt throws NumberFormatException.
        int loadType = Integer.parseInt(adType);

        getFeedAdControl();
        FeedAd.setUi(adType, folder);
        // check if show ad now
        if (feedControlSwitch == 0) {
            LogUtils.d(TAG + "controlSwitch is 0,return");
            AdEvent.showFailEvent(mCodeId, AdSDK.getMedSource(),
                    AdType, AdTypeName, 0, "",
                    0, -1, "notOpen",
                    mGameSpot);
            return;
        }

        // check current activity
        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null) {
            LogUtils.d(TAG + "currentActivity is null,return");
            return;
        }
        // check if ad is loaded
        if (!isAdLoaded()) {
            LogUtils.d(TAG + "not load,goto load ad,return");
            AdEvent.showFailEvent(mCodeId, AdSDK.getMedSource(),
                    AdType, AdTypeName, 0, "",
                    0, -1, "noCache",
                    mGameSpot);
            loadAd(currentActivity);
            return;
        }
        //load a new ad on the first show
        isTryLoadNum = 0;
        // isFirstShow is static, so this runs once per process and only for adType above 0. It
        // starts a new load with isShow true, which destroys the cached ad.
        if (loadType > 0 && isFirstShow) {
            LogUtils.d(TAG + "load new ad");
            isFirstShow = false;
            loadAd(currentActivity, true, position, adType, folder, loop);
        }
        //show ad
        LogUtils.d(TAG + "show,and type is " + adType);
        FrameLayout.LayoutParams params;
        // "0" and any unknown type are centered at wrap-content height. "1" sits at the bottom
        // with a height of 280 dp.
        if (adType.equals("0")) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
        } else if (adType.equals("1")) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(280));
            params.gravity = Gravity.BOTTOM;
        } else {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
        }

        FrameLayout parent = mParent;
        // The container is attached once per activity, and a container left in an earlier
        // activity's window is taken out of it first. Its layout params come from the adType of
        // the first show in the activity and stay in place for later shows.
        if (parent.getParent() != null && parent.getRootView() != currentActivity.getWindow().getDecorView()) {
            ((ViewGroup) parent.getParent()).removeView(parent);
        }
        if (parent.getParent() == null) {
            currentActivity.addContentView(parent, params);
        }
        mAd.showAd(currentActivity, parent, new String[]{mGameSpot}, new AdShowListener() {
            @Override
            public void onClose() {
                LogUtils.d(TAG + "click close");
                hideAd();
            }

            @Override
            public void onError(String e) {
                LogUtils.d(TAG + "show error,e=" + e);
                AdEvent.showFailEvent(mCodeId, AdSDK.getMedSource(),
                        AdType, AdTypeName, 0, "",
                        0, -1, e,
                        mGameSpot);
            }

            @Override
            public void onClick() {
                LogUtils.d(TAG + "onClick");
                AdEvent.clickEvent(mCodeId, AdSDK.getMedSource(),
                        AdType, AdTypeName, 0, "");
            }

            @Override
            public void onRewarded() {
                LogUtils.d(TAG + "show rewarded");
            }

            @Override
            public void onShown() {
                LogUtils.d(TAG + "show success");
                // Clearing the flag means the next showAd finds no cache and loads a fresh ad.
                isLoaded.set(false);
                AdEvent.showSuccessEvent(mCodeId, FeedAd.getAdValue("adSource"),
                        AdSDK.getMedSource(), AdType, AdTypeName,
                        0, "", 0,
                        mGameSpot);
            }
        });
    }
}
