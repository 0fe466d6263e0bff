// Stand-in for what AppLovin MAX's interstitial and rewarded ads share: a load runs on the main
// looper and then calls the listener (a non-blank unit id fills, a blank one fails); showAd
// displays, pays the revenue listener, then (rewarded) rewards, then hides.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

abstract class MaxFullscreenAd {

    final Handler main = new Handler(Looper.getMainLooper());
    final String adUnitId;
    private final String format;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loaded;
    private boolean destroyed;

    MaxFullscreenAd(String adUnitId, String format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        post(() -> {
            // Any non-blank id fills and a blank one fails with NO_FILL; MAX asks its networks.
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No fill for a blank ad unit id"));
            } else {
                loaded = new MaxAd(adUnitId, format);
                listener.onAdLoaded(loaded);
            }
        });
    }

    public boolean isReady() {
        return loaded != null && !destroyed;
    }

    public void showAd() {
        MaxAd ad = loaded;
        loaded = null;
        if (ad == null) {
            post(() -> listener.onAdDisplayFailed(null, new MaxError(-23, "Ad is not ready")));
            return;
        }
        post(() -> listener.onAdDisplayed(ad));
        post(() -> {
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
        });
        playAd(ad);
        // The hide is queued right after display, so the ad closes at once; in MAX it waits for
        // the user.
        post(() -> listener.onAdHidden(ad));
    }

    /** What a full-screen ad does between its display and its hide. */
    void playAd(MaxAd ad) {
    }

    public void destroy() {
        destroyed = true;
        loaded = null;
    }

    void post(Runnable callback) {
        main.post(() -> {
            if (!destroyed && listener != null) {
                callback.run();
            }
        });
    }
}
