// Stand-in for AppLovin MAX's banner view: loadAd fills on the main looper for a non-blank unit id
// (a blank one fails); once loaded, startAutoRefresh displays the banner and pays its revenue.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxAdView extends FrameLayout {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loaded;
    private boolean displayed;
    private boolean destroyed;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        postCallback(() -> {
            // Any non-blank id fills and a blank one fails with NO_FILL; MAX asks its networks
            // instead.
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No fill for a blank ad unit id"));
            } else {
                loaded = new MaxAd(adUnitId, "BANNER");
                displayed = false;
                listener.onAdLoaded(loaded);
            }
        });
    }

    public void startAutoRefresh() {
        MaxAd ad = loaded;
        if (ad == null || displayed) {
            return;
        }
        displayed = true;
        postCallback(() -> listener.onAdDisplayed(ad));
        postCallback(() -> {
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
        });
    }

    /**
     * Does nothing here, while MAX's stops the banner's refresh.
     */
    public void stopAutoRefresh() {
    }

    public void destroy() {
        destroyed = true;
        loaded = null;
    }

    private void postCallback(Runnable callback) {
        main.post(() -> {
            if (!destroyed && listener != null) {
                callback.run();
            }
        });
    }
}
