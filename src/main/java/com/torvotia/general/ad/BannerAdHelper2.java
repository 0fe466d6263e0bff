/*
 * Keeps one shared banner ad in static state. loadAd creates a BannerAd2 and starts a request,
 * sending load, fill and failure events as it goes. showAd attaches one reused FrameLayout to the
 * current activity and asks the loaded ad to render into it. The in-flight flag, the helper's own
 * loaded flag and mAd.isLoaded() decide both paths: a request is skipped while another is running
 * or a loaded banner is still waiting, and a show is put off while nothing is loaded. Closing the
 * banner destroys it and at once starts a new load for the current activity.
 */
package com.torvotia.general.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torvotia.general.AdSDK;
import com.torvotia.general.BaseConfig;
import com.torvotia.general.lifecycle.ActivityLifecycleTracker;
import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.ThreadUtils;
import com.torvotia.general.utils.Utils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @description:Banner广告加载/显示类
 */
public class BannerAdHelper2 {

    /**
     * Prefix joined onto every log message from this helper, so its lines can be filtered
     * together.
     */
    private static final String TAG = "BannerAdHelper2.";
    //广告类型
    private static final String AdTypeName = AdEvent.adTypeNameBanner;
    //广告类型,1=banner
    private static final int AdType = AdEvent.adTypeBanner;
    // 广告实例
    @SuppressLint("StaticFieldLeak")
    private static BannerAd2 mAd;
    // 广告容器
    @SuppressLint("StaticFieldLeak")
    private final static FrameLayout mParent = new FrameLayout(Utils.getContext());
    // 广告源id
    private static String mCodeId;
    // 是否正在加载广告
    private final static AtomicBoolean mAdLoading = new AtomicBoolean();
    // 广告是否加载完成
    private final static AtomicBoolean isLoaded = new AtomicBoolean();
    //是否超时
    private static boolean isTimeout = false;
    //当前重试次数
    private static int reloadNum = 0;
    //广告未加载成功时的检查次数
    private static int notLoadedCheckNum = 0;
    //广告点位
    private static String mGameSpot = "";

    /**
     * 销毁当前广告,并重新加载
     */
    public static void hideAd() {
        // Destroying first leaves mAd null, so the isAdLoaded check in loadAd fails and a fresh
        // request can start.
        LogUtils.d(TAG+"hide ad");
        if(mAd != null) {
            mAd.destroy();
            mAd = null;
        }

        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        // With no current activity no reload is started; the next showAd that misses will start
        // one through its noCache path.
        if (currentActivity == null){
            return;
        }

        loadAd(currentActivity);
    }

    public static boolean isAdLoaded() {
        // All three must hold. The helper's isLoaded flag is set on fill and cleared in onShown,
        // so a banner already on screen counts as not loaded even while mAd still reports itself
        // loaded.
        return mAd != null && mAd.isLoaded() && isLoaded.get();
    }

    /**
     * 延迟展示广告,提供个静态方法可以调用
     *
     * @param adPosition up/down广告位置
     */
    private static void showAdFromDelay(String adPosition, String gameSpot) {
        // Target of the 3-second recheck that showAd schedules; it re-enters showAd with the same
        // position and spot.
        showAd(adPosition,gameSpot);
    }

    /**
     * 广告初始化后展示广告,提供个静态方法可以调用
     *
     * @param adPosition up/down广告位置
     */
    private static void showAdFromInit(String adPosition, String gameSpot) {
        // Target of the 2-second retry that showAd schedules while the SDK is not initialized.
        showAd(adPosition,gameSpot);
    }

    public static void loadAd(Activity activity) {
        // Without a configured placement id no request is made and the in-flight flag is left
        // unchanged.
        if(BaseConfig.idIsNull("BANNER_PLACEMENT_ID_2")) {
            LogUtils.d(TAG + "load id is null");
            return;
        }
        if (isAdLoaded()) {
            //广告已经加载完毕,则不再加载
            LogUtils.d(TAG + "is ad loaded,return");
            return;
        }
        // getAndSet tests and claims the in-flight flag in one step, so a second caller stops
        // here. The loaded, timeout and error callbacks each set it back to false.
        if (mAdLoading.getAndSet(true)) {
            LogUtils.d(TAG + "is ad loading,return");
            return;
        }
        // A leftover instance here is either absent, not ready, or already shown, so it is
        // released before being replaced.
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }
        // 保存开始请求广告的时间
        final long currentTimeMillis = System.currentTimeMillis();
        mAd = BannerAd2.newInstance();
        LogUtils.d(TAG + "start load");
        loadMean(activity, currentTimeMillis, "load");
    }

    /**
     * Sends the request event, builds the load listener and hands it to mAd, so mAd must already
     * be the new instance from loadAd. action is used only in the log line. mCodeId is set to ""
     * and that same value is both passed to the request and reported in every event.
     */
    private static void loadMean(Activity activity, long currentTimeMillis, String action) {
        AdLogHelper.log(TAG + "start ", action);
        mCodeId = "";
        // 加载请求事件
        AdEvent.loadEvent("", AdSDK.getMedSource2(), AdType, AdTypeName, 0, "", reloadNum, mGameSpot);
        AdLoadListener adLoadListener = new AdLoadListener() {
            @Override
            public void onLoaded(String creativeId) {
                LogUtils.d(TAG + "load success");
                mAdLoading.set(false);
                // This is the flag isAdLoaded needs besides mAd.isLoaded(); onShown sets it back
                // to false.
                isLoaded.set(true);
                // 填充广告事件
                AdEvent.loadFillEvent(
                        mCodeId,
                        BannerAd2.getAdValue(("adSource")),
                        AdSDK.getMedSource2(),
                        AdType,
                        AdTypeName,
                        0,
                        "",
                        reloadNum,
                        currentTimeMillis,
                        creativeId
                );
            }

            @Override
            public void onTimeout() {
                LogUtils.d(TAG + "load timeout");
                // A timeout only frees the in-flight flag and does not reload; the next showAd
                // miss or hideAd starts the next request.
                mAdLoading.set(false);
                // 加载广告失败
                AdEvent.loadFailEvent(
                        // 广告源
                        mCodeId,
                        AdSDK.getMedSource2(),
                        // 广告类型
                        AdType,
                        AdTypeName,
                        0,
                        "",
                        //重试次数
                        reloadNum,
                        //返回状态码
                        -1,
                        //失败原因
                        "timeout",
                        // 开始请求广告的时间
                        currentTimeMillis
                );
            }

            @Override
            public void onError(String e) {
                LogUtils.d(TAG + "load error,e=" + e);
                mAdLoading.set(false);
                // 加载广告失败
                AdEvent.loadFailEvent(
                        // 广告源
                        mCodeId,
                        AdSDK.getMedSource2(),
                        // 广告类型
                        AdType,
                        AdTypeName,
                        0,
                        "",
                        //重试次数
                        reloadNum,
                        //返回状态码
                        -1,
                        //失败原因
                        e,
                        // 开始请求广告的时间
                        currentTimeMillis
                );
            }

        };
        // The listener closes over this request's start time, so each request reports its own
        // elapsed time.
        mAd.loadAd(activity, mCodeId, adLoadListener);
    }

    public static void showAd() {
        // Defaults to the bottom position with an empty game spot.
        showAd("down","");
    }

    public static void showAd(String adPosition, String gameSpot) {
        // Stored first so every event sent during this call, failure events included, carries the
        // new spot.
        mGameSpot = gameSpot;
        if(BaseConfig.idIsNull("BANNER_PLACEMENT_ID_2")) {
            LogUtils.d(TAG + "id is null");
            //显示广告失败事件
            AdEvent.showFailEvent(
                    // 广告源
                    mCodeId,
                    // 广告平台
                    AdSDK.getMedSource2(),
                    // 广告类型
                    AdType,
                    AdTypeName,
                    0,
                    "",
                    //失败次数
                    0,
                    //广告平台返回的错误码
                    -1,
                    //失败原因
                    "idIsNull",
                    mGameSpot
            );
            return;
        }
        if (!AdSDK.isInit()) {
            LogUtils.d(TAG + "Show ad,bannerAd Ad sdk not init,try again");
            // Each attempt schedules another one while the SDK stays uninitialized; this path has
            // no counter.
            ThreadUtils.runOnUiThreadDelayed(() -> showAdFromInit(adPosition, gameSpot), 2000);
            return;
        }
        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity != null) {
            if (!isAdLoaded()) {
                // Only the first miss of a round sends noCache and forces a load; later polls in
                // that round just wait. loadAd itself returns early if a request is already
                // running.
                if (notLoadedCheckNum == 0) {
                    LogUtils.d(TAG + "is ad not loaded,return");
                    LogUtils.d(TAG + "is ad not loaded,use other");
                    // 显示广告失败事件
                    AdEvent.showFailEvent(
                            // 广告源
                            mCodeId,
                            // 广告平台
                            AdSDK.getMedSource2(),
                            // 广告类型
                            AdType,
                            AdTypeName,
                            0,
                            "",
                            //失败次数
                            0,
                            //广告平台返回的错误码
                            -1,
                            //失败原因
                            "noCache",
                            mGameSpot
                    );
                    //首次未加载成功,就强制重新加载
                    loadAd(currentActivity);
                }
                //限制重试检查次数
                if (notLoadedCheckNum <= 10) {
                    // The counter runs from 0 to 11, and a recheck is scheduled only while it is
                    // 10 or less. That allows at most 11 rechecks, about 33 s in total. The last
                    // one sets the counter back to 0, so the next miss starts a new round.
                    LogUtils.d(TAG + "check BannerAd is loaded." + notLoadedCheckNum);
                    notLoadedCheckNum = notLoadedCheckNum + 1;
                    ThreadUtils.runOnUiThreadDelayed(() -> showAdFromDelay(adPosition, gameSpot), 3000);
                } else {
                    notLoadedCheckNum = 0;
                }
                return;
            } else {
                //广告加载成功后重置计数器
                notLoadedCheckNum = 0;
            }
            LogUtils.d(TAG + "Show ad");
            //设置广告位置
            FrameLayout.LayoutParams attachParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // "up" anchors the banner to the top. "down" and any other string anchor it to the
            // bottom. A null position throws here.
            if (adPosition.equals("up")) {
                attachParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            } else if (adPosition.equals("down")) {
                attachParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            } else {
                attachParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            }

            FrameLayout parent = mParent;
            // The container is one static view and can have only one parent, so it is detached
            // from the earlier activity first; addContentView on a view that still has a parent
            // throws IllegalStateException.
            if (parent.getParent() != null) {
                LogUtils.d(TAG + "clean Container parent child");
                ((ViewGroup) parent.getParent()).removeView(parent);
            }
            // Added over the activity's content at full width and wrapped height, using the
            // gravity chosen above.
            currentActivity.addContentView(parent, attachParams);

            // 设置回调
            AdShowListener adShowListener = new AdShowListener() {
                @Override
                public void onShown() {
                    LogUtils.d(TAG + "show success");
                    // Marks the banner as used, so isAdLoaded turns false and the next loadAd call
                    // may request again.
                    isLoaded.set(false);
                    // 显示广告成功事件
                    AdEvent.showSuccessEvent(
                            // 广告源
                            mCodeId,
                            // 广告平台
                            BannerAd2.getAdValue("adSource"),
                            AdSDK.getMedSource2(),
                            // 广告类型
                            AdType,
                            AdTypeName,
                            0,
                            "",
                            //失败次数
                            0,
                            mGameSpot
                    );

                }


                @Override
                public void onClick() {
                    LogUtils.d(TAG + "show click");
                    // 点击广告事件
                    AdEvent.clickEvent(
                            // 广告源
                            mCodeId,
                            // 广告平台
                            AdSDK.getMedSource2(),
                            // 广告类型
                            AdType,
                            AdTypeName,
                            0,
                            ""
                    );
                }

                @Override
                public void onClose() {
                    LogUtils.d(TAG + "show close");
                    // Closing goes through hideAd, which destroys the banner and reloads for the
                    // current activity.
                    hideAd();

                }

                @Override
                public void onRewarded() {
                    LogUtils.d(TAG + "show rewarded");
                }


                @Override
                public void onError(String e) {
                    LogUtils.d(TAG + "error,e=" + e);
                    // 显示广告失败事件
                    AdEvent.showFailEvent(
                            // 广告源
                            mCodeId,
                            // 广告平台
                            AdSDK.getMedSource2(),
                            // 广告类型
                            AdType,
                            AdTypeName,
                            0,
                            "",
                            //失败次数
                            0,
                            //广告平台返回的错误码
                            -1,
                            //失败原因
                            e,
                            mGameSpot
                    );

                }
            };
            // The game spot reaches the ad as a one-element array.
            String[] gpts = new String[]{mGameSpot};
            //展示Banner广告
            LogUtils.d(TAG + "start show");
            // The outcome arrives later through the listener callbacks, not as a return value.
            mAd.showAd(currentActivity, parent, gpts, adShowListener);
        } else {
            LogUtils.d(TAG + "currentActivity is null,return");
        }
    }

    /**
     * 延迟展示广告
     */
    public static void showAdAfterDelay(String adPosition, String gameSpot) {
        // Public entry point for a delayed show; it runs the same path as the 3-second recheck.
        BannerAdHelper2.showAdFromDelay(adPosition, gameSpot);
    }

    /**
     * 初始化后展示广告
     */
    public static void showAdAfterInit(String adPosition, String gameSpot) {
        BannerAdHelper2.showAdFromInit(adPosition, gameSpot);
    }
}
