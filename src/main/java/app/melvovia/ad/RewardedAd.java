/*
 * Most fields are nullable and filled after construction; only the context is fixed. Failures from
 * any source meet in the static notifyAdFailed. ControllerBidHandler keeps a reference to its ad.
 * ControllerRenderCallback is an inner class that routes render failures into notifyAdFailed for
 * the ad that created it.
 */
package app.melvovia.ad;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.log.POBLog;

import auction.AuctionState;
import listeners.AdListeners;
import melvovia.partner.Bid;
import melvovia.partner.BidManager;
import render.AdRenderer;
import render.RenderErrorCallback;
import sdk.AdError;
import skip.SkipAlertConfig;

/**
 * The rewarded ad controller: holds the auction, the renderer of its winner and the app's
 * listener, which hears when the ad fails.
 */
public class RewardedAd {

    @NonNull
    public final Context context;

    @Nullable
    public AuctionState<Bid> auctionState;

    @Nullable
    public Object adUnitConfig;

    @Nullable
    public AdRenderer renderer;

    @Nullable
    public BidManager bidManager;

    @Nullable
    public SkipAlertConfig skipAlert;

    @Nullable
    public AdListeners.AdEventBase listener;

    public RewardedAd(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Logs under the tag "POBRewardedAd" before the null check, so every failure reaches the log
     * even when no listener is set; the listener receives the ad itself as the source.
     */
    public static void notifyAdFailed(@NonNull RewardedAd ad, @NonNull AdError error) {
        POBLog.error("POBRewardedAd", "Ad failed: %s", error);
        if (ad.listener != null) {
            ad.listener.onAdFailed(ad, error);
        }
    }

    /** The bid handler's link back to its rewarded ad. */
    public static class ControllerBidHandler implements AdEventListener {
        @NonNull
        public final RewardedAd outer;

        public ControllerBidHandler(@NonNull RewardedAd outer) {
            this.outer = outer;
        }
    }

    /** Reports a failed render of this ad. */
    public class ControllerRenderCallback implements RenderErrorCallback {
        @Override
        public void onRenderFailed(AdError error) {
            notifyAdFailed(RewardedAd.this, error);
        }
    }
}
