/*
 * Wraps one Google Mobile Ads native ad. loadAd builds an AdLoader for a placement id, and the
 * loaded ad is handed to handleNativeAdLoaded. showAd or showSplashAd then inflate a TemplateView
 * into a caller's container and bind the ad to it. The AdLoader's AdListener passes click,
 * impression and close callbacks to whichever AdShowListener the latest show stored, and passes
 * load failures to AdLoadListener.onError. Paid events go to two dispatchers, and
 * dispatchPaidEvent turns an AdValue into a revenue record. The placement id, game spot and ad
 * source are static, so they hold the values of the latest call made on any instance.
 */
package com.torvotia.general.ad;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.torvotia.general.AdSDK;
import com.torvotia.general.R;
import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import ad.dispatch.ActionDispatcher;

public class NativeAd implements Ad {

    private final static String TAG = "NativeAd.";
    /**
     * Game spot of the latest show that passed one in; dispatchPaidEvent reports it.
     */
    private static String mGameSpot = "";
    /**
     * Placement id of the latest loadAd on any instance, since the field is static;
     * dispatchPaidEvent reports it.
     */
    private static String mCodeId;
    private static String mAdSource;
    /**
     * The loaded native ad; it is null before an ad arrives and after destroy.
     */
    private com.google.android.gms.ads.nativead.NativeAd mATAd;
    private TemplateView mATAdView;
    /**
     * Container the ad view was last added to, kept so destroy can take the view out of it.
     */
    private ViewGroup mParent;
    /**
     * Listener from the latest show call. The AdLoader callbacks read this field when they fire,
     * so a later show redirects them.
     */
    private AdShowListener adShowListener;
    /**
     * Set once an ad has arrived. isLoaded also needs mATAd, so destroy alone makes the instance
     * report not loaded.
     */
    private final AtomicBoolean isLoaded = new AtomicBoolean();

    /**
     * Only the key "adSource" maps to a field; every other key gives an empty string.
     */
    public static String getAdValue(String key){
        switch (key){
            case "adSource":
                return mAdSource;
            default:
                return "";
        }
    }

    private NativeAd() {
    }

    public static NativeAd newInstance() {
        return new NativeAd();
    }

    /**
     * Releases the ad and takes its view out of the container. Both steps are null-checked, so a
     * repeated call does nothing, such as NativeAdHelper.hideAd running after onAdClosed has
     * already destroyed the ad.
     */
    @Override
    public void destroy() {
        if (mATAd != null) {
            mATAd.destroy();
            mATAd = null;
        }
        if (mATAdView != null) {
            if (mParent != null) {
                mParent.removeView(mATAdView);
            }
            mATAdView = null;
        }
    }

    @Override
    public boolean isLoaded() {
        return mATAd != null && isLoaded.get();
    }

    /**
     * @param activity Activity
     * @param posId    placementId
     * @param listener AdLoadListener
     */
    @Override
    public void loadAd(final Activity activity, String posId,
                       final AdLoadListener listener) {
        // Until the SDK reports itself initialised, the same request is handed to
        // ThreadUtils.runOnUiThreadDelayed as a LoadAdRunnable with a 1000 ms delay, and this call
        // returns without loading.
        if (!AdSDK.isInit()) {
            ThreadUtils.runOnUiThreadDelayed(new LoadAdRunnable(this,activity, posId, listener), 1000);
            return;
        }
        final String TAG = "NativeAd ";
        // An empty id is reported through onError and no request is made.
        if (posId.isEmpty()) {
            if (listener != null) {
                listener.onError("PlacementId is Empty!");
            }
            return;
        }
        // The id is stored statically, so dispatchPaidEvent reports it whichever instance raised
        // the event.
        mCodeId = posId;
        // The loaded ad is delivered through this listener, not through onAdLoaded below, which
        // only logs.
        final com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener googleListener = new NativeAdLoadedListener(this,listener);
        AdLoader adLoader = new AdLoader.Builder(activity, posId)
                .forNativeAd(googleListener)
                .withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        LogUtils.d(TAG + "onAdClicked");
                        if (adShowListener != null) {
                            adShowListener.onClick();
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        LogUtils.d(TAG + "onAdClosed");
                        // The ad is destroyed before the show listener hears of the close, so the
                        // listener already sees this instance as unloaded.
                        NativeAd.this.destroy();
                        if (adShowListener != null) {
                            adShowListener.onClose();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        LogUtils.e(TAG + "onAdFailedToLoad: " + loadAdError.getMessage());
                        if (listener != null) {
                            listener.onError(loadAdError.getMessage());
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        LogUtils.d(TAG + "onAdImpression");
                        if (adShowListener != null) {
                            adShowListener.onShown();
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        LogUtils.d(TAG + "onAdLoaded");
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        LogUtils.d(TAG + "onAdOpened");
                    }
                })
                .build();
        // Starts the request with a default AdRequest; results arrive later through the two
        // listeners above.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * @param activity Activity
     * @param parent   ViewGroup
     * @param listener AdShowListener
     */
    @Override
    public void showAd(Activity activity, ViewGroup parent, String[] gameSpots,
                       AdShowListener listener) {
        // When no ad is loaded or the activity is finishing or destroyed, nothing happens and no
        // listener is told.
        if (!isLoaded()) {
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Only the first game spot is kept; a null or empty array leaves the previous value.
        if (gameSpots != null && gameSpots.length >= 1) {
            mGameSpot = gameSpots[0];
        }
        mParent = parent;
        adShowListener = listener;
        NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
        // The view is inflated against the parent only for layout parameters. removeAllViews then
        // clears earlier content, so the container holds just this ad view.
        mATAdView = (TemplateView) LayoutInflater.from(activity).inflate(R.layout.ad_medium, parent, false);
        mATAdView.setStyles(styles);
        mATAdView.setNativeAd(mATAd);
        parent.removeAllViews();
        parent.addView(mATAdView);
    }

    /**
     * @param activity Activity
     * @param parent   ViewGroup
     * @param layoutId layoutId
     * @param listener AdShowListener
     */
    public void showSplashAd(Activity activity, ViewGroup parent,int layoutId,
                             AdShowListener listener) {
        // Same steps as showAd, but the caller picks the layout, which must inflate to a
        // TemplateView, and the game spot is left unchanged.
        if (!isLoaded()) {
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        mParent = parent;
        adShowListener = listener;
        NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
        mATAdView = (TemplateView) LayoutInflater.from(activity).inflate(layoutId, parent, false);
        mATAdView.setStyles(styles);
        mATAdView.setNativeAd(mATAd);
        parent.removeAllViews();
        parent.addView(mATAdView);
    }

    private void bindListener() {

    }
    /**
     * Converts micros to currency units, so 1,500,000 micros becomes 1.5. The revenue is reported
     * with the static placement id and game spot, which may come from another instance's latest
     * load or show.
     */
    public static void dispatchPaidEvent(AdValue adValue){
        LogUtils.d(TAG+"setOnPaidEventListener");
        String appSource = com.torvotia.general.AdSDK.getMedSource();
        Double revenue = adValue.getValueMicros() / 1000000.0;
        String  currency = adValue.getCurrencyCode();
        AdManager.trackAdRevenue(mCodeId,appSource,AdEvent.adTypeNative,AdEvent.adTypeNameNative,0,"",revenue,currency,"",mGameSpot);


    }

    /**
     * Keeps the loaded ad, attaches its paid-event listener and marks the instance loaded.
     * onLoaded is then given a null message.
     */
    public static void handleNativeAdLoaded(NativeAd nativeAd, AdLoadListener adLoadListener, com.google.android.gms.ads.nativead.NativeAd newNativeAd) {
        LogUtils.d("NativeAd onNativeAdLoaded");
        nativeAd.mATAd = newNativeAd;
        // The ad keeps one paid-event listener, so Adjust (nativePaid) and the revenue events
        // (KIND_23) share it.
        newNativeAd.setOnPaidEventListener(adValue -> {
            AdCallbackDispatcher.nativePaid.onPaidEvent(adValue);
            ActionDispatcher.KIND_23.onPaidEvent(adValue);
        });
        nativeAd.isLoaded.set(true);
        if (adLoadListener != null) {
            adLoadListener.onLoaded(null);
        }
    }

    /**
     * Re-enters loadAd with the same arguments, so the initialisation check runs again.
     */
    public static void retryLoadAd(NativeAd nativeAd,Activity activity, String placementId, AdLoadListener listener){
        nativeAd.loadAd(activity,placementId,listener);
    }
}
