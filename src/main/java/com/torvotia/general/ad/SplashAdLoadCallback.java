/*
 * Google calls either onAdLoaded or onAdFailedToLoad for a load. On success the ad is stored in
 * SplashAd.mATAd and gets a paid-event listener that reports revenue on every payment; only then
 * is isLoaded set and the listener told. trackPaidRevenue reads SplashAd.mCodeId, mGameSpot and
 * the media source when a payment arrives, so it reports their values at that moment, not at load.
 */
package com.torvotia.general.ad;

import androidx.annotation.NonNull;

import ad.dispatch.ActionDispatcher;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.torvotia.general.AdSDK;
import com.torvotia.general.utils.LogUtils;

/**
 * Load callback for SplashAd. On success it stores the ad in that instance; on failure it forwards
 * the message.
 */
class SplashAdLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {
    public final SplashAd splashAd;
    public final AdLoadListener adLoadListener;

    public SplashAdLoadCallback(SplashAd splashAd, AdLoadListener adLoadListener) {
        this.splashAd = splashAd;
        this.adLoadListener = adLoadListener;
    }

    /**
     * Called once per paid event. AdManager.trackAdRevenue gets the converted amount with the
     * open-ad type, and AdSDK.roasinit gets the same amount and media source under "SPLASH".
     */
    static void trackPaidRevenue(final AdValue adValue) {
        // 埋点打印收入数据
        LogUtils.d("SplashAd.onAdDisplayed");
        String media_source = AdSDK.getMedSource();
        // Converts micros to currency units. For example, 1,500,000 micros gives 1.5.
        double rev = adValue.getValueMicros() / 1000000.0d;
        String currency = adValue.getCurrencyCode();
        AdManager.trackAdRevenue(SplashAd.mCodeId, media_source, AdEvent.adTypeOpen, AdEvent.adTypeNameOpen, 0, "", rev, currency, "", SplashAd.mGameSpot);
        //ROAS数据上报
        AdSDK.roasinit(rev,media_source,"SPLASH");
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        // The message is logged even when no listener is set, so a failure is never silent.
        LogUtils.e("SplashAd onAdFailedToLoad: " + loadAdError.getMessage());
        if (adLoadListener != null) {
            adLoadListener.onError(loadAdError.getMessage());
        }
    }

    @Override
    public void onAdLoaded(@NonNull AppOpenAd ad) {
        LogUtils.d("SplashAd onAdLoaded");
        // The ad is stored before the flag is set, so isLoaded() sees a non-null ad once it turns
        // true.
        this.splashAd.mATAd = ad;
        // The ad keeps one paid-event listener, so Adjust (KIND_24) and the revenue events share it.
        this.splashAd.mATAd.setOnPaidEventListener(adValue -> {
            ActionDispatcher.KIND_24.onPaidEvent(adValue);
            trackPaidRevenue(adValue);
        });
        this.splashAd.isLoaded.set(true);


        if (adLoadListener != null) {
            // No ad source name is available here, so null is passed.
            adLoadListener.onLoaded(null);
        }
    }
}
