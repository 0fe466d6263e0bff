// Stand-in for Google Mobile Ads' native ad: its texts, and the impression and click that the
// native ad view records, which reach the loader's AdListener and the paid-event listener.
package com.google.android.gms.ads.nativead;

import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;

public abstract class NativeAd {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    private final String adUnitId;
    private final AdListener adListener;
    private OnPaidEventListener paidListener;
    private boolean destroyed;

    protected NativeAd(String adUnitId, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.adListener = adListener;
    }

    /**
     * Made from the unit id; the real headline and body come from the served ad.
     */
    public String getHeadline() {
        return "Ad " + adUnitId;
    }

    public String getBody() {
        return adUnitId;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        paidListener = listener;
    }

    /**
     * Pays a fixed amount per impression; real paid values come from the served ad.
     */
    public boolean recordImpression(Bundle bundle) {
        if (destroyed) {
            return false;
        }
        if (adListener != null) {
            adListener.onAdImpression();
        }
        if (paidListener != null) {
            paidListener.onPaidEvent(new AdValue(AdValue.IMPRESSION_MICROS, "USD"));
        }
        return true;
    }

    public void performClick(Bundle bundle) {
        if (!destroyed && adListener != null) {
            adListener.onAdClicked();
            adListener.onAdOpened();
        }
    }

    public void destroy() {
        destroyed = true;
    }
}
