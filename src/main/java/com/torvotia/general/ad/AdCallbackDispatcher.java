/*
 * Routes callbacks from several ad and payment listener interfaces to static handlers, choosing
 * the target by the integer kind fixed at construction. One class implements all four listener
 * interfaces, so the shared instance for each kind can be passed wherever any of those listeners
 * is expected. Each callback switches on kind: one kind gets a dedicated handler and every other
 * kind falls through to that interface's default handler.
 */
package com.torvotia.general.ad;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;

public final class AdCallbackDispatcher implements OnPaidEventListener, AdRewardListener, AdBackListener, MaxAdRevenueListener {

    /**
     * Banner (4), pay-price (3), native-paid (6) and rewarded (7) have no case of their own in any
     * callback, so they only ever reach the default branch.
     */
    private static final int KIND_SPLASH_PAID = 0;
    private static final int KIND_BANNER_REVENUE = 4;
    private static final int KIND_FEED_REVENUE = 5;
    private static final int KIND_ASSESS_REWARD = 1;
    private static final int KIND_NATIVE_PAID = 6;
    private static final int KIND_PAY_ORDER_BACK = 2;
    private static final int KIND_PAY_PRICE_BACK = 3;
    private static final int KIND_REWARDED_REVENUE = 7;


    public final int kind;

    public AdCallbackDispatcher(int kind) {
        this.kind = kind;
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        // Only the feed kind (5) logs through FeedAd; bannerRevenue and rewardedRevenue both reach
        // com.torvotia.general.AdSDK, which is a different class from the AdSDK in this package
        // that onBack and onReward call.
        switch (kind) {
            case KIND_FEED_REVENUE:
                FeedAd.logRevenue(ad);
                break;
            default:
                com.torvotia.general.AdSDK.trackAdRevenue(ad);
                break;
        }
    }

    @Override
    public void onBack(int reason, String msg) {
        // Kind 2 reports a pay-order check result; every other kind, including payPriceBack (3),
        // is treated as a price lookup, and reason and msg pass through unchanged either way.
        switch (kind) {
            case KIND_PAY_ORDER_BACK:
                AdSDK.AfterCheckPayOrder(reason, msg);
                break;
            default:
                AdSDK.AftergetPayPrice(reason, msg);
                break;
        }
    }

    @Override
    public void onPaidEvent(AdValue adValue) {
        // Only splashPaid (0) reports to the splash callback; any other instance used as an
        // OnPaidEventListener, such as nativePaid (6), goes to AdManager.
        switch (kind) {
            case KIND_SPLASH_PAID:
                SplashAdLoadCallback.trackPaidRevenue(adValue);
                break;
            default:
                AdManager.trackAdRevenue(adValue);
                break;
        }
    }

    @Override
    public void onReward(boolean success) {
        // Kind 1 is the assess callback. nativePaid, rewardedRevenue and all other kinds report
        // to AfterPlaySplash.
        switch (kind) {
            case KIND_ASSESS_REWARD:
                AdSDK.AfterGooglePlayAssess(success);
                break;
            default:
                AdSDK.AfterPlaySplash(success);
                break;
        }
    }

    /**
     * One shared instance per kind; kind is the only field, so the same instance can be registered
     * with many ads at once.
     */
    public static final AdCallbackDispatcher splashPaid = new AdCallbackDispatcher(KIND_SPLASH_PAID);
    public static final AdCallbackDispatcher assessReward = new AdCallbackDispatcher(KIND_ASSESS_REWARD);
    public static final AdCallbackDispatcher payOrderBack = new AdCallbackDispatcher(KIND_PAY_ORDER_BACK);
    public static final AdCallbackDispatcher payPriceBack = new AdCallbackDispatcher(KIND_PAY_PRICE_BACK);
    public static final AdCallbackDispatcher bannerRevenue = new AdCallbackDispatcher(KIND_BANNER_REVENUE);
    public static final AdCallbackDispatcher feedRevenue = new AdCallbackDispatcher(KIND_FEED_REVENUE);
    public static final AdCallbackDispatcher nativePaid = new AdCallbackDispatcher(KIND_NATIVE_PAID);
    public static final AdCallbackDispatcher rewardedRevenue = new AdCallbackDispatcher(KIND_REWARDED_REVENUE);

}
