/*
 * Wraps one AppLovin MaxInterstitialAd behind the Ad interface. loadAd builds the SDK ad and binds
 * a listener that turns SDK callbacks into AdLoadListener and AdShowListener calls, and showAd
 * displays the ad once isLoaded agrees. The ad unit id, network name and game spot are static, so
 * every instance shares them and they hold the values of the latest load or show. A display
 * failure or a hidden ad destroys the SDK ad, so the instance needs another loadAd before it can
 * show again.
 */
package com.torvotia.general.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.torvotia.general.AdSDK;
import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.ThreadUtils;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import ad.dispatch.ActionDispatcher;

/**
 * InterstitialAd
 */
public class InterstitialAd implements Ad {
    //error log head
    private static final String TAG = "InterstitialAd.";

    /**
     * Set on each click and each close by any instance: the millisecond clock divided by 1000 and
     * cast to int, so it holds whole seconds.
     */
    public static int interCloseTime;
    /**
     * Always returns false.
     */
    public static boolean isHaveTwo(){
        return false;
    }
    //applovin ad object
    private MaxInterstitialAd mATAd;

    private AdShowListener adShowListener;
    private AdLoadListener adLoadListener;
    /**
     * Set by onAdLoaded and not cleared in this class, so isLoaded() also needs a live, ready SDK
     * ad, which destroy takes away.
     */
    private final AtomicBoolean isLoaded = new AtomicBoolean();
    private static String mCodeId;
    private static String mAdSource;
    private static String mGameSpot = "";

    private InterstitialAd() {
    }

    /**
     * AdWrapper <-> AdSource Status Transit
     * get AdSDk listener
     */
    private void bindListener() {
        // Called on every load and show, so each call replaces the earlier listener. The callbacks
        // read adLoadListener and adShowListener when they fire, so a listener stored after
        // binding is still reached.
        mATAd.setListener(new MaxAdListener() {

            @Override
            public void onAdLoaded(MaxAd ad) {
                LogUtils.d(TAG + "onAdLoaded");
                isLoaded.set(true);
                mAdSource = ad.getNetworkName();
                if (adLoadListener != null) {
                    adLoadListener.onLoaded(ad.getCreativeId());
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                LogUtils.e(TAG + "getWaterfall(): " + error.getWaterfall());
                // A failed load reaches the caller only when a load listener is set, and the
                // isLoaded flag is left as it was.
                if (adLoadListener != null) {
                    String msg=("code=" + error.getCode() + ",errorMessage=" + error.getMessage());
                    LogUtils.e(TAG + "msg: " + msg);
                    adLoadListener.onError(msg);
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                LogUtils.d(TAG + "onAdDisplayed");
                LogUtils.d(TAG + "waterfall=" + ad.getWaterfall());
                mAdSource = ad.getNetworkName();
                String medSource = AdSDK.getMedSource();
                String adSource = ad.getNetworkName();
                Double revenue = ad.getRevenue();
                // Revenue is reported in USD with the shared code id and game spot before onShown
                // is passed on.
                AdManager.trackAdRevenue(mCodeId, medSource,
                        AdEvent.adTypeInterstitial, AdEvent.adTypeNameInterstitial, 0, "",
                        revenue, "USD",
                        adSource, mGameSpot);

                AdSDK.roasinit(ad.getRevenue(), adSource, "INTER");

                if (adShowListener != null) {
                    adShowListener.onShown();
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                LogUtils.e(TAG + "getWaterfall(): " + error.getWaterfall());
                // The SDK ad is released before onError, so isLoaded() already returns false when
                // the caller reacts.
                destroy();
                if (adShowListener != null) {
                    String msg=("code=" + error.getCode() + ",errorMessage=" + error.getMessage());
                    LogUtils.e(TAG + "msg: " + msg);
                    adShowListener.onError(msg);
                }
            }

            // ad click event
            @Override
            public void onAdClicked(MaxAd ad) {
                LogUtils.d(TAG + "onAdClicked");

                interCloseTime = (int) (System.currentTimeMillis() / 1000);
                if (adShowListener != null) {
                    adShowListener.onClick();
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                interCloseTime = (int) (System.currentTimeMillis() / 1000);
                LogUtils.d(TAG + "onAdHidden," + interCloseTime);
                // The SDK ad is released before onClose, so a listener that reloads starts with no
                // ad.
                destroy();
                if (adShowListener != null) {
                    adShowListener.onClose();
                }
            }
        });
    }

    /**
     * get ad value
     *
     * @param key key name
     * @return key value
     */
    public static String getAdValue(String key) {
        String val = "";
        // requireNonNull throws NullPointerException for a null key. Any key other than "adSource"
        // gives "". "adSource" gives the network name from the latest load or display, or null
        // before either has happened.
        switch (Objects.requireNonNull(key)) {
            case "adSource":
                val = mAdSource;
                break;
            default:
                break;
        }
        return val;
    }

    public static InterstitialAd newInstance() {
        return new InterstitialAd();
    }

    /**
     * destroy ad
     */
    @Override
    public void destroy() {
        LogUtils.d(TAG + "destroy ad");
        MaxInterstitialAd ad = mATAd;
        // mATAd is cleared after the SDK destroy, so a second call finds null and only logs.
        if (ad != null) {
            ad.destroy();
            mATAd = null;
        }
    }

    /**
     * check if ad is loaded
     * @return true,loaded,false,not loaded
     */
    @Override
    public boolean isLoaded() {
        MaxInterstitialAd ad = mATAd;
        return ad != null && ad.isReady() && isLoaded.get();
    }

    /**
     * load ad
     */
    @Override
    public void loadAd(Activity activity,
                       String codeId,
                       AdLoadListener adLoadListener) {

        // While the SDK reports that it is not initialized, the same arguments are tried again on
        // the UI thread every 1000 ms with no limit. The listener hears nothing until one of these
        // tries gets past this check.
        if (!AdSDK.isInit()){
            LogUtils.d(TAG + "Ad sdk not init");
            // retry once the sdk may be ready
            ThreadUtils.runOnUiThreadDelayed(() -> loadAd(activity,
                    codeId,
                    adLoadListener), 1000);
            return;
        }

        // codeId must not be null. An empty one fails through onError and leaves mCodeId and the
        // current ad unchanged.
        if (codeId.isEmpty()) {
            if (adLoadListener != null) {
                adLoadListener.onError("PlacementId is Empty!");
            }
            return;
        }
        LogUtils.d(TAG + "start load");
        mCodeId = codeId;

        // A retry on this instance first releases the ad of the attempt before.
        destroy();
        MaxInterstitialAd ad = new MaxInterstitialAd(codeId, activity);
        mATAd = ad;
        ad.setRevenueListener(ActionDispatcher.KIND_22);
        LogUtils.d(TAG + "bind listener");
        bindListener();
        // The listener is stored before ad.loadAd, so a callback from this load finds it.
        this.adLoadListener = adLoadListener;
        ad.loadAd();
    }

    /**
     * show ad
     */
    @Override
    public void showAd(Activity activity,
                       ViewGroup viewGroup,
                       String[] gameSpots,
                       AdShowListener adShowListener) {
        // A show without a ready ad returns silently and does not call the listener.
        if (!isLoaded()) {
            LogUtils.d(TAG + "is not loaded");
            return;
        }
        // Only the first game spot is used. A null or empty array keeps the previous shared value.
        if (gameSpots!=null && gameSpots.length>=1){
            mGameSpot = gameSpots[0];
        }
        LogUtils.d(TAG + "start show");
        bindListener();
        this.adShowListener = adShowListener;
        mATAd.showAd();
    }
}
