/*
 * Implements the Ad interface without any SDK behind it. destroy, loadAd and showAd only write a
 * log line and never call their listeners, and isLoaded always reports true. getAdValue returns
 * the static mAdSource for "adSource" and "" for any other key.
 */
package com.torvotia.general.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.torvotia.general.utils.LogUtils;

import java.util.Objects;

public class InterstitialAd2 implements Ad {

    private static final String TAG = "InterstitialAd2.";
    private static String mAdSource;

    /**
     * get ad value
     *
     * @param key key name
     * @return key value
     */
    public static String getAdValue(String key) {
        String val = "";
        switch (Objects.requireNonNull(key)) {
            case "adSource":
                val = mAdSource;
                break;
            default:
                break;
        }
        return val;
    }
    private InterstitialAd2() {
    }
    public static InterstitialAd2 newInstance() {
        return new InterstitialAd2();
    }
    @Override
    public void destroy() {
        LogUtils.d(TAG + "destroy ad");
    }

    @Override
    public boolean isLoaded() {
        // Returns true even though loadAd loads nothing, so a caller that checks readiness goes on
        // to showAd, which only logs.
        return true;
    }

    @Override
    public void loadAd(Activity activity, String codeId, AdLoadListener adLoadListener) {
        LogUtils.d(TAG + "loadAd");
    }

    @Override
    public void showAd(Activity activity, ViewGroup viewGroup, String[] gameSpots, AdShowListener adShowListener) {
        LogUtils.d(TAG + "showAd");
    }
}
