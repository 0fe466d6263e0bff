/*
 * Starts the AppLovin MAX SDK once and reports ad revenue to analytics and to Adjust. initSDK sets
 * the init flag before the asynchronous SDK start, and the SDK's callback sets initSuccess, which
 * isInit reports. roasinit sends each impression's revenue as its own event, then adds it to a
 * total kept in shared preferences under "TaichiTroasCache". Once that total reaches 0.01 it is
 * logged as one event and reset. trackAdRevenue is separate and forwards a MaxAd's revenue to
 * Adjust.
 */
package com.torvotia.general;

import android.content.Context;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.applovin.mediation.MaxAd;
import com.applovin.sdk.AppLovinMediationProvider;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.torvotia.general.utils.AppLogger;
import com.torvotia.general.utils.AppUtils;
import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.SPUtils;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdSDK {

    private static FirebaseAnalytics mFirebaseAnalytics;


    /**
     * init turns true at the first initSDK call, while initSuccess turns true only when the SDK
     * reports it has finished starting.
     */
    private static final AtomicBoolean init = new AtomicBoolean();
    private static final AtomicBoolean initSuccess = new AtomicBoolean();


    /**
     * Sends the summed revenue, not a single impression, with its currency fixed to USD.
     */
    private static void LogTaichiTroasFirebaseAdRevenueEvent(double value) {
        LogUtils.d(ROAS_TAG + "TaichiTroasRevenue=" + value);

        Bundle bundle = new Bundle();
        bundle.putDouble("value", value);
        bundle.putString("currency", "USD");

        AppLogger.LogEvent("Total_Ads_Revenue_001", bundle);
    }


    /**
     * SDK 的初始化
     */
    public static void initSDK(Context context, String type, String isMax) {
        // getAndSet reads and sets in one atomic step, so only the first caller goes on, even if
        // two threads call at the same time.
        if (init.getAndSet(true)) {
            return;
        }
        // Only a debug build takes the all-zero id as a test device: a released app would get test
        // ads on every device whose user opted out of ad tracking, which report that id.
        if (AppUtils.isAppDebug()) {
            AppLovinSdk.getInstance(context).getSettings().setTestDeviceAdvertisingIds(Collections.singletonList("00000000-0000-0000-0000-000000000000"));
        }
        AppLovinSdk.getInstance(context).setMediationProvider(AppLovinMediationProvider.MAX);
        // initializeSdk returns before the SDK is ready; onSdkInitialized runs later from its
        // callback.
        AppLovinSdk.initializeSdk(context, configuration -> onSdkInitialized(context, configuration));

    }

    /**
     * Stays false between the initSDK call and the SDK callback, so callers must not read it as
     * "initSDK was called".
     */
    public static boolean isInit() {
        return initSuccess.get();
    }

    private static void onSdkInitialized(Context context, AppLovinSdkConfiguration configuration) {
        LogUtils.d("onSdkInitialized");
        initSuccess.set(true);

        if (AppUtils.isAppDebug()) {
            AppLovinSdk.getInstance(context).showMediationDebugger();
        }
    }


    private static final String ROAS_TAG = "roas.";
    private static final boolean roasInit = false;




    /**
     * Logs one event per impression with the revenue, USD, ad network and ad format.
     */
    private static void roasMean(double revenue, String adNetwork, String adFormat) {
        LogUtils.d(ROAS_TAG + "roasMean");

        Bundle bundle = new Bundle();
        bundle.putDouble("value", revenue);
        bundle.putString("currency", "USD");
        bundle.putString("adNetwork", adNetwork);
        bundle.putString("adFormat", adFormat);

        AppLogger.LogEvent("Ad_Impression_Revenue", bundle, 1);
    }

    private static void roasTaichiTroas(double revenue) {
        LogUtils.d(ROAS_TAG + "roasTaichiTroas,revenue=" + revenue);

        // The total is stored as a string, and a missing key counts as "0".
        double TaichiTroas = Double.parseDouble(SPUtils.getString("TaichiTroasCache", "0"));
        LogUtils.d(ROAS_TAG + "roasTaichiTroas,TaichiTroas=" + TaichiTroas);

        double total = TaichiTroas + revenue;
        LogUtils.d(ROAS_TAG + "roasTaichiTroas,total=" + total);

        // Example: a cached 0.004 plus 0.003 gives 0.007, which is stored. A next revenue of 0.005
        // gives 0.012, which is logged, and the cache goes back to "0".
        if (total >= 0.01) {
            LogTaichiTroasFirebaseAdRevenueEvent(total);
            SPUtils.put("TaichiTroasCache", String.valueOf(0));
        } else {
            SPUtils.put("TaichiTroasCache", String.valueOf(total));
        }

    }

    /**
     * 广告收益上报
     */
    public static void roasinit(double revenue, String adNetwork, String adFormat) {
        LogUtils.d(ROAS_TAG + "type=" + adFormat + ",revenue=" + String.valueOf(revenue));


        // Sends the per-impression event first, then updates the running total, which may send the
        // total event.
        roasMean(revenue, adNetwork, adFormat);
        roasTaichiTroas(revenue);
    }

    public static String getMedSource() {
        return "1Max";
    }

    public static String getMedSource2() {
        return "1Max";
    }


    public static void trackAdRevenue(MaxAd ad) {
        // The source string tells Adjust the revenue comes from AppLovin MAX, and the amount is
        // sent in USD.
        AdjustAdRevenue adRevenue = new AdjustAdRevenue("applovin_max_sdk");
        adRevenue.setRevenue(ad.getRevenue(), "USD");
        adRevenue.setAdRevenueNetwork(ad.getNetworkName());
        adRevenue.setAdRevenueUnit(ad.getAdUnitId());
        adRevenue.setAdRevenuePlacement(ad.getPlacement());
        Adjust.trackAdRevenue(adRevenue);
    }
}
