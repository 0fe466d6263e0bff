// Stand-in for AppLovin MAX's rewarded ad: one instance per ad unit id; between display and hide
// the video starts, completes and rewards (behaviour otherwise in MaxFullscreenAd).
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends MaxFullscreenAd {

    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, "REWARDED");
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return instances.computeIfAbsent(adUnitId, MaxRewardedAd::new);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    @Override
    void playAd(MaxAd ad) {
        // Every show here starts, completes and rewards; MAX rewards only a completed video.
        post(() -> ((MaxRewardedAdListener) listener).onRewardedVideoStarted(ad));
        post(() -> ((MaxRewardedAdListener) listener).onRewardedVideoCompleted(ad));
        post(() -> ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward()));
    }
}
