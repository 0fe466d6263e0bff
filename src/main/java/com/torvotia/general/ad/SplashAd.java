/*
 * Wraps a Google Mobile Ads app open ad behind the Ad interface. loadAd waits for SDK
 * initialisation, then requests an ad for the given placement in the activity's orientation and
 * hands the result to SplashAdLoadCallback along with this instance. showAd attaches a full-screen
 * callback that forwards click, impression, close and show failure to an AdShowListener. It drops
 * the ad after close or failure so each ad is shown at most once.
 */
package com.torvotia.general.ad;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.torvotia.general.AdSDK;
import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class SplashAd implements Ad {
    private static final String TAG = "SplashAd.";
    //广告实例
    AppOpenAd mATAd;
    //广告加载状态
    final AtomicBoolean isLoaded = new AtomicBoolean();
    /**
     * Static and shared across instances because the revenue callback in SplashAdLoadCallback reads them
     * without an instance.
     */
    static String mGameSpot = "";
    /**
     * Placement id of the latest request, set in loadAd.
     */
    static String mCodeId;

    //私有构造函数
    private SplashAd() {
    }

    /**
     * Re-enters loadAd after a one-second wait, so the SDK check repeats each second until
     * initialisation finishes, with no retry count bounding it.
     */
    private void retryLoadAd(final Activity activity, String mCodeId, final AdLoadListener adLoadListener) {
        loadAd(activity, mCodeId, adLoadListener);
    }

    //创建新实例
    public static SplashAd newInstance() {
        return new SplashAd();
    }

    @Override
    public void destroy() {
        // Only the reference is dropped; the isLoaded flag is untouched, but isLoaded() still
        // reports false because it also needs mATAd.
        if (mATAd != null) {
            mATAd = null;
        }
    }

    @Override
    public boolean isLoaded() {
        return mATAd != null && isLoaded.get();
    }

    @Override
    public void loadAd(final Activity activity, String mCodeId, final AdLoadListener adLoadListener) {
        // SDK未初始化，1秒后重试
        if (!AdSDK.isInit()) {
            ThreadUtils.runOnUiThreadDelayed(() -> retryLoadAd(activity, mCodeId, adLoadListener), 1000L);
            return;
        }
        // 判断广告位id是否为空
        if (mCodeId.isEmpty()) {
            if (adLoadListener != null){adLoadListener.onError("PlacementId is Empty!");}
            return;
        }

        // Stored statically before the request so the load callback can report under this id.
        SplashAd.mCodeId = mCodeId;

        AdRequest request = new AdRequest.Builder().build();

        AppOpenAd.load(
                activity, mCodeId, request,
                activity.getResources().getConfiguration().orientation,
                new SplashAdLoadCallback(this, adLoadListener));
    }

    @Override
    public void showAd(final Activity activity, final ViewGroup viewGroup, String[] adExtras, final AdShowListener adShowListener) {
        // 广告未加载，return
        if (!isLoaded()) {
            return;
        }

        // Only the first extra is used, as the spot; a null or empty array keeps the previous
        // spot.
        if (adExtras != null && adExtras.length >= 1) {
            mGameSpot = adExtras[0];
        }

        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        // Called when a click is recorded for an ad.
                        super.onAdClicked();
                        LogUtils.d("SplashAd onAdClicked");
                        if (adShowListener != null) {adShowListener.onClick();}
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        // Set the ad reference to null so you don't show the ad a second time.
                        super.onAdDismissedFullScreenContent();
                        LogUtils.d("SplashAd onAdDismissedFullScreenContent");
                        // Dropped before onClose so any code the listener runs already sees
                        // isLoaded() as false.
                        destroy();
                        if (adShowListener != null) {adShowListener.onClose();}
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        // Called when ad fails to show.
                        super.onAdFailedToShowFullScreenContent(adError);
                        LogUtils.e("SplashAd onAdFailedToShowFullScreenContent: " + adError.getMessage());
                        // Dropped as on dismissal, so the next show loads a new ad.
                        destroy();
                        if (adShowListener != null) {adShowListener.onError(adError.getMessage());}

                    }

                    @Override
                    public void onAdImpression() {
                        // Called when an impression is recorded for an ad.
                        super.onAdImpression();
                        LogUtils.d("SplashAd onAdImpression");
                        // The impression, not onAdShowedFullScreenContent, is what reports onShown
                        // to the listener.
                        if (adShowListener != null){adShowListener.onShown();}
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when ad is shown.
                        super.onAdShowedFullScreenContent();
                        LogUtils.d("SplashAd onAdShowedFullScreenContent");

                    }
                };
        // The callback is set before show so every event of this display reaches it.
        mATAd.setFullScreenContentCallback(fullScreenContentCallback);
        mATAd.show(activity);
    }
}
