/*
 * Ad implementation whose load, show and destroy only log, and whose isLoaded always reports true,
 * so callers get no listener callbacks from it.
 */
package com.torvotia.general.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.torvotia.general.utils.LogUtils;

public class RewardVideoAd2 implements Ad {
    private static final String TAG = "RewardVideoAd2.";
    /**
     * Never assigned in this class, so getAdValue("adSource") returns null.
     */
    private static String mAdSource;

    public static String getAdValue(String key) {
        switch (key) {
            case "adSource":
                return mAdSource;
            default:
                return "";
        }
    }

    public static RewardVideoAd2 newInstance() {
        return new RewardVideoAd2();
    }

    private RewardVideoAd2() {
    }

    @Override
    public void destroy() {
        LogUtils.d(TAG + "destroy");

    }

    @Override
    public void loadAd(Activity activity, String placementId, AdLoadListener adLoadListener) {
        LogUtils.d(TAG + "loadAd");
    }

    @Override
    public void showAd(Activity activity, ViewGroup adContainer, String[] gameLableStr, AdShowListener adShowListener) {
        LogUtils.d(TAG + "showAd");
    }

    @Override
    public boolean isLoaded() {
        return true;
    }

}
