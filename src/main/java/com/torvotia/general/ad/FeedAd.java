/*
 * Wraps an AppLovin MAX native ad as an Ad. loadAd picks a layout from the static uiType, builds a
 * MaxNativeAdView and a loader, and reports the result to an AdLoadListener. showAd puts the
 * loaded view into a caller's container, sets up a close button driven by FeedAdHelper settings,
 * then reports revenue and the shown event. Each instance owns its loader, ad and view and
 * releases them in destroy, which loadAd calls first so an instance can be reloaded. Ad source,
 * code id, game spot and UI settings are static, so the latest load or show overwrites them for
 * all instances.
 */
package com.torvotia.general.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.torvotia.general.AdSDK;
import com.torvotia.general.R;
import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @description:实现信息流广告,AppLovin MAX原生广告
 */
public class FeedAd implements Ad {

    private static final String TAG = "NativeFeedAd.";
    private MaxNativeAdView nativeAdView;
    private FrameLayout nativeAdLayout;
    private MaxNativeAdLoader nativeAdLoader;
    private MaxAd nativeAd;
    /**
     * Set to true on each successful load and not cleared anywhere in this class; isLoaded()
     * depends on nativeAd becoming null in destroy.
     */
    private final AtomicBoolean isLoaded = new AtomicBoolean();
    /**
     * True when this show's random roll picked it; the close button is then unclickable and a
     * click on the ad itself acts as a close.
     */
    private boolean chanceCloce = false;
    private AdShowListener adShowListener;
    private AdLoadListener adLoadListener;
    private ImageView closeBut;
    /**
     * Container from the most recent show; destroy detaches the view from it.
     */
    private ViewGroup mParent;
    //广告源
    private static String mAdSource;
    //广告ID
    private static String mCodeId;
    //广告接入点
    private static String mGameSpot = "";
    //样式类型
    private static String uiType = "0";
    //样式素材目录
    private static String uiFolder = "0";

    /**
     * Instances come only from newInstance.
     */
    private FeedAd() {
    }

    public static FeedAd newInstance() {
        return new FeedAd();
    }

    /**
     * @return 是否已加载
     */
    @Override
    public boolean isLoaded() {
        // After destroy nativeAd is null, so this returns false even though the flag stays set.
        return nativeAd != null && isLoaded.get();
    }

    /**
     * Affects only later loadAd calls, on every instance.
     */
    public static void setUi(String uiType, String uiFolder) {
        FeedAd.uiType = uiType;
        FeedAd.uiFolder = uiFolder;
    }


    /**
     * 加载广告的方法
     *
     * @param activity        activity
     * @param codeId   广告adunit id
     * @param adLoadListener AdLoadListener
     */
    @Override
    public void loadAd(Activity activity, String codeId, AdLoadListener adLoadListener) {
        LogUtils.d(TAG + "loadAd.");
        // Retries after 1 s, and keeps retrying with no limit while the SDK is uninitialized. A
        // null codeId would throw at the isEmpty check below.
        if (!AdSDK.isInit()){
            LogUtils.d(TAG + "loadAd.Ad sdk not init");
            ThreadUtils.runOnUiThreadDelayed(() -> loadAdFromRunnable(activity, codeId, adLoadListener), 1000);
            return;
        }

        if (codeId.isEmpty()) {
            LogUtils.d(TAG + "loadAd.placementId is null");
            if (adLoadListener != null) {
                adLoadListener.onError("PlacementId is Empty!");
            }
            return;
        }
        // Kept statically so showAd can report it with the revenue event.
        mCodeId = codeId;
        // 初始化广告view
        LogUtils.d(TAG + "loadAd,binder");

        // "1" picks the _01 layout; "0" and any other value use the default layout.
        int layoutId;
        switch (uiType) {
            case "0":
                layoutId = R.layout.general_native_custom_ad_view;
                break;
            case "1":
                layoutId = R.layout.general_native_custom_ad_view_01;
                break;
            default:
                layoutId = R.layout.general_native_custom_ad_view;
                break;
        }

        // Both layouts must contain every view id bound here, since the binder looks them up in
        // the chosen layout.
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(layoutId)
                .setTitleTextViewId(R.id.title_text_view)
                .setBodyTextViewId(R.id.body_text_view)
                .setAdvertiserTextViewId(R.id.advertiser_textView)
                .setIconImageViewId(R.id.icon_image_view)
                .setMediaContentViewGroupId(R.id.media_view_container)
                .setOptionsContentViewGroupId(R.id.ad_options_view)
                .setCallToActionButtonId(R.id.cta_button)
                .build();

        // A reload on this instance first lets go of the ad, loader and view of the earlier load.
        destroy();
        // Created after destroy, which sets nativeAdView to null; reversing the order would
        // discard the new view and loader.
        nativeAdView = new MaxNativeAdView(binder, activity);
        LogUtils.d(TAG + "loadAd,loading");
        // Load Ad
        nativeAdLoader = new MaxNativeAdLoader(codeId, activity);
        LogUtils.d(TAG + "loadAd,setRevenueListener");
        // The revenue callback only logs the ad.
        nativeAdLoader.setRevenueListener(FeedAd::logRevenueValue);
        LogUtils.d(TAG + "loadAd,setNativeAdListener");
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {
                //加载成功
                LogUtils.d(TAG + "loadAd,NativeAdLoaded,nativeAdView=" + nativeAdView + "\nad=" + ad);
                // Cleanup any pre-existing native ad to prevent memory leaks.
                if (nativeAd != null) {
                    // The loader is the one created by this load call, so any earlier ad still
                    // held is released through it.
                    nativeAdLoader.destroy(nativeAd);
                }
                // Save ad for cleanup.
                nativeAd = ad;
                // Read back by getAdValue("adSource").
                mAdSource = ad.getNetworkName();
                // 标注广告为新状态
                isLoaded.set(true);
                if (adLoadListener != null){
                    adLoadListener.onLoaded(ad.getCreativeId());
                }
            }

            @Override
            public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                //加载失败
                LogUtils.d(TAG + "loadAd,NativeAdLoadFailed,adUnitId=" + adUnitId + "\nerror=" + error);
                if (adLoadListener != null){
                    // Only the error's message reaches the listener; the ad unit id is only
                    // logged.
                    adLoadListener.onError(error.getMessage());
                }
            }

            @Override
            public void onNativeAdClicked(final MaxAd ad) {
                //广告点击
                LogUtils.d(TAG + "loadAd,onNativeAdClicked,ad=" + ad);
                // A click on the ad closes it unless feedControlClose is 0 and this show did not
                // roll chanceCloce. For example, with feedControlClose 0 and chanceCloce true,
                // onClose is called.
                if (FeedAdHelper.feedControlClose ==0 && !chanceCloce){
                    LogUtils.d(TAG + "loadAd,onNativeAdClicked,unNeed close");
                }else {
                    if (adShowListener != null) {
                        adShowListener.onClose();
                    }
                }
            }
        });

        // The ad renders into the view built above, and showAd later attaches that view.
        nativeAdLoader.loadAd(nativeAdView);


    }

    private static void logRevenueValue(MaxAd maxAd) {
        LogUtils.d(TAG + "loadAd,RevenueListener=" + maxAd.toString());
    }

    @Override
    public void showAd(Activity activity, ViewGroup viewGroup, String[] strings, AdShowListener adShowListener) {
        try {
            LogUtils.d(TAG + "loadAd,showAd");
            // When nothing is loaded, this returns without calling any listener method.
            if (!isLoaded()){
                LogUtils.d(TAG + "loadAd,not load end,return");
                return;
            }
            // A null or empty array keeps the previous game spot.
            if (strings != null && strings.length >= 1){
                mGameSpot = strings[0];
            }
            closeBut = nativeAdView.findViewById(R.id.icon_image_close);
            // The delay is in seconds: 3 hides the button for 3000 ms. With 0, the button's
            // visibility is left as it is.
            if (FeedAdHelper.feedControlDelay > 0){
                closeBut.setVisibility(View.GONE);
                ThreadUtils.runOnUiThreadDelayed(FeedAd.this::makeCloseButtonVisible, FeedAdHelper.feedControlDelay * 1000);
            }
            chanceCloce = false;
            if (FeedAdHelper.feedControlChance > 0){
                //0~9999范围内随机
                int randomNum = (int) (Math.random() * 10000.0);
                LogUtils.d(TAG + "loadAd,randomNum=" + randomNum);
                if (randomNum < FeedAdHelper.feedControlChance){
                    chanceCloce = true;
                }
            }
            // When the roll hits, the button gets no click listener and is made unclickable,
            // leaving ad clicks as the way to close.
            if (chanceCloce){
                closeBut.setClickable(false);
            }else {
                closeBut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adShowListener != null) {
                            adShowListener.onClose();
                        }
                    }
                });
            }

            // Recorded so destroy can remove the view from this container.
            mParent = viewGroup;
            this.adShowListener = adShowListener;

            // Clears any view the container held from an earlier show before adding this ad.
            mParent.removeAllViews();
            mParent.addView(nativeAdView);

            // 上报事件
            if (adShowListener != null) {
                //上报广告展示成功
                //Ad can be successfully displayed.
                LogUtils.d(TAG + "onAdDisplayed");
                LogUtils.d(TAG + "waterfall=" + nativeAd.getWaterfall());
                // Revenue is reported under AdSDK.getMedSource(), with the network name of the
                // loaded ad as the source.
                String medSource = AdSDK.getMedSource();
                String adSource = nativeAd.getNetworkName();
                //广告收益
                Double revenue = nativeAd.getRevenue();
                //广告展示+广告收益
                AdManager.trackAdRevenue(
                        // 广告源
                        mCodeId,
                        // 广告平台
                        medSource,
                        // 广告类型
                        AdEvent.adTypeFeed,
                        AdEvent.adTypeNameFeed,
                        0,
                        "",
                        //美金数量
                        revenue,
                        "USD",
                        //广告公司
                        adSource,
                        //广告点位
                        mGameSpot
                );

                //roas上报
                AdSDK.roasinit(
                        nativeAd.getRevenue(),
                        adSource,
                        "MREC"
                );
                // Called only after revenue and ROAS reporting, and only when a listener was
                // given.
                adShowListener.onShown();
            }

        } catch (Exception e) {
            // Any exception in showAd is logged and reported to the caller as a show error.
            LogUtils.d(TAG + "show error,e=" + e);
            if (adShowListener != null) {
                adShowListener.onError(e.toString());
            }
        }
    }


    /**
     * 关闭按钮显示
     */
    private void makeCloseButtonVisible() {
        // closeBut is set in showAd, so this depends on showAd having run first.
        closeBut.setVisibility(View.VISIBLE);
    }


    /**
     * 销毁广告
     */
    @Override
    public void destroy() {
        // Destroys the loaded ad and the loader and detaches the view from the container recorded
        // at show time.
        LogUtils.d(TAG + "destroy ad");
        // 销毁自有广告
        if (nativeAdLoader != null) {
            // The ad is released through the loader before the loader itself is destroyed.
            if (nativeAd != null) {
                nativeAdLoader.destroy(nativeAd);
                nativeAd = null;
            }
            nativeAdLoader.destroy();
            nativeAdLoader = null;
        }
        if (nativeAdView != null) {
            // The view is removed only from the container of the last show.
            if (mParent != null){
                mParent.removeView(nativeAdView);
            }
            nativeAdView = null;
        }
    }

    /**
     * 提供static类调用显示关闭按钮
     */
    public static void showCloseButton(FeedAd inFeedAd) {
        inFeedAd.makeCloseButtonVisible();
    }

    /**
     * 提供static类调用加载
     */
    public static void loadAdAfterInit(FeedAd inFeedAd, Activity activity, String placementId, AdLoadListener adLoadListener) {
        // Same path as the 1-second retry inside loadAd.
        inFeedAd.loadAdFromRunnable(activity, placementId, adLoadListener);
    }

    /**
     * 提供static类调用,输出收益日志
     *
     * @param maxAd MaxAd
     */
    public static void logRevenue(MaxAd maxAd) {
        logRevenueValue(maxAd);
    }


    private void loadAdFromRunnable(Activity activity, String feedAdId, AdLoadListener adLoadListener) {
        loadAd(activity,feedAdId,adLoadListener);
    }

    /**
     * Only "adSource" is recognized. It returns the network name from the latest load on any
     * instance, or null before any load; any other key returns "".
     */
    public static String getAdValue(String strField) {
        switch (strField) {
            case "adSource":
                return mAdSource;
            default:
                return "";
        }
    }


}
