// Stand-in for AppLovin MAX's native ad loader: loadAd fills on the main looper for a non-blank
// unit id (a blank one fails), renders the ad into the given view, pays the revenue listener and
// reports a click on the view to onNativeAdClicked.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

public class MaxNativeAdLoader {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean destroyed;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd(MaxNativeAdView view) {
        main.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            // Any non-blank id fills and a blank one fails with NO_FILL; MAX asks its networks.
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                listener.onNativeAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No fill for a blank ad unit id"));
                return;
            }
            MaxAd ad = new MaxAd(adUnitId, "NATIVE");
            view.render(ad);
            view.setOnClickListener(v -> listener.onNativeAdClicked(ad));
            listener.onNativeAdLoaded(view, ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
        });
    }

    /**
     * Does nothing here; MAX's frees the given native ad.
     */
    public void destroy(MaxAd ad) {
    }

    public void destroy() {
        destroyed = true;
    }
}
