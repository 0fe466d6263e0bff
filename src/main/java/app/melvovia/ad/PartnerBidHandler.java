/*
 * Handles a partner-bid win for a rewarded ad. On a win it moves the matched bid to the end of
 * each auction list, stores a fresh auction state that names it as winner, and renders it through
 * a skip-alert renderer that wraps an interstitial video view. A null bid, or any status other
 * than 1, becomes an ad-failed notification carrying the bid's first error when there is one. All
 * shared state lives on the listener's outer ad, which holds the auction state, renderer and skip
 * alert; reset detaches the listener between loads.
 */
package app.melvovia.ad;

import android.content.Context;
import android.content.MutableContextWrapper;

import androidx.annotation.Nullable;

import com.torvotia.general.R;
import com.pubmatic.sdk.common.log.POBLog;

import auction.AuctionState;

import melvovia.partner.Bid;
import melvovia.partner.BidManager;

import core.AdSlotConfig;
import core.BidSelector;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import player.OpenWrapAdView;

import render.AdRenderer;
import render.RenderErrorCallback;

import request.AdRequestParams;

import sdk.AdError;
import sdk.SdkProvider;

import skip.SkipAlertConfig;
import skip.SkipAlertRenderer;

import tracking.OpenWrapEventTracker;

import util.AdViewUtils;

import video.InterstitialAdRenderer;

/**
 * MelvoVia partner bid handler that encapsulates partner bid and initiation of client side ad render.
 */
public class PartnerBidHandler extends BaseBidHandler {

    /**
     * Ad load or ad event listener
     */
    @Nullable
    public AdEventListener listener;

    /**
     * Winning partner bid, if any.
     */
    @Nullable
    public Bid partnerBid;

    /**
     * Cached parameters; cleared on each win notification and on reset.
     */
    @Nullable
    public Map<String, Object> pendingParams;

  /**
   * Called to notify win to MelvoVia partner with provided partnerBidId.
   * <p>
   * Note: In case, the partner bidId did not match the internal partner bids, SDK will render/win the currently
   * winning bid in MelvoVia server-side bids.
   *
   * @param winningBid {@link Bid} representing the winning bid.
   */
  @Override
  public void onPartnerBidWin(@Nullable Bid winningBid) {
    // Cleared on every notification, even when no listener is attached.
    pendingParams = null;
    // With no listener the call does nothing further, so neither rendering nor failure reporting
    // happens.
    if (listener != null) {
      // Status 1 is the only value treated as a partner win; a null bid or any other status goes
      // to the failure branch.
      if (winningBid != null && winningBid.status == 1) {

        // Receiving win callback for partner-bid
        partnerBid = winningBid;

        String bidId = winningBid.bidId;
        String adUnit = null;
        String placement = null;
        int seq = 0;
        // The listener must be a RewardedAd.ControllerBidHandler, because its outer ad holds the
        // auction state, renderer and skip alert used below.
        RewardedAd.ControllerBidHandler controller = ((RewardedAd.ControllerBidHandler) listener);
        AuctionState<Bid> state = controller.outer.auctionState;
        // With no auction state the reordering is skipped, and the winner is taken from the
        // unchanged state further down.
        if (state != null) {
          Bid bid = state.getBid(bidId);
          if (bid != null) {
            AuctionState<Bid> auctionState = controller.outer.auctionState;
            List<Bid> bids = auctionState.bids;
            List<Bid> fBids = auctionState.filteredBids;
            List<Bid> sBids = auctionState.sortedBids;
            adUnit = auctionState.adUnitId;
            placement = auctionState.placement;
            seq = auctionState.sequence;
            JSONObject extras = auctionState.extras;
            boolean fl = auctionState.flag;
            AdSlotConfig slotConfig = auctionState.slotConfig;
            // move bid to last
            if (bids.remove(bid)) {
              bids.add(bid);
            }

            // move filtered bid to last
            if (fBids != null && fBids.remove(bid)) {
              fBids.add(bid);
            }
            // move sorted bid to last
            if (sBids != null && sBids.remove(bid)) {
              sBids.add(bid);
            }
            // The new state reuses the same list objects, now reordered, and copies every other
            // field except the winner, which becomes the matched bid.
            AuctionState<Bid> updatedState = new AuctionState<>();
            updatedState.bids = bids;
            updatedState.filteredBids = fBids;
            updatedState.sortedBids = sBids;
            updatedState.winningBid = bid;
            updatedState.adUnitId = adUnit;
            updatedState.placement = placement;
            updatedState.sequence = seq;
            updatedState.extras = extras;
            updatedState.flag = fl;
            updatedState.slotConfig = slotConfig;
            controller.outer.auctionState = updatedState;
          } else {
            POBLog.debug("POBRewardedAd", "bidId is invalid in onMelvoViaPartnerWin(), rendering the client-side winning bid");
          }
        }

        POBLog.debug("POBRewardedAd", "PartnerBidWin");
        // Creating render for winning MelvoVia Bid id.
        Bid melvoViaBid = BidManager.getWinningBid(controller.outer.auctionState);

        // Without a winning bid or an ad unit config, nothing is rendered and no failure is
        // reported.
        if (melvoViaBid != null && controller.outer.adUnitConfig != null) {
          // The bid and its creative are marked rendered before rendering starts.
          melvoViaBid.rendered = true;
          AdViewUtils.setCreativeRendered(true, melvoViaBid.creative);
          // A bid with a creative discards any existing renderer, so one is built fresh for this
          // bid.
          if (melvoViaBid.creative != null) {
            controller.outer.renderer = null;
          }

          if (controller.outer.renderer == null) {
            BidManager controllerBidManager = controller.outer.bidManager;
            if (controllerBidManager != null) {
              // The renderer comes from the bid selector registered for the bid's group, when the
              // bid manager has one.
              BidSelector<Bid> bidSelector = controllerBidManager.getBidSelector(melvoViaBid.group);
              if (bidSelector != null) {
                controller.outer.renderer = bidSelector.createRenderer(melvoViaBid);
              }
            }
          }

          // Handling for default renderer.
          if (controller.outer.renderer == null) {
            // if skip alert is null/invalid, then generate default skip alert to avoid no alert scenario.
            if (controller.outer.skipAlert == null) {
              POBLog.info("POBRewardedAd", "Invalid value for skip alert. SDK will use default skip alert.");
              // The default alert is built from the skip dialog title, message, resume and close
              // string resources.
              controller.outer.skipAlert = new SkipAlertConfig(controller.outer.context.getString(R.string.melvovia_skip_dialog_title),
                      controller.outer.context.getString(R.string.melvovia_skip_dialog_message),
                      controller.outer.context.getString(R.string.melvovia_skip_dialog_resume_btn),
                      controller.outer.context.getString(R.string.melvovia_skip_dialog_close_btn));
            }
            // The fallback renderer uses the application context and the bid's own skip offset.
            controller.outer.renderer = new SkipAlertRenderer(controller.outer.context.getApplicationContext(), melvoViaBid.getSkipOffset(), controller.outer.skipAlert);
          }

          AdRenderer renderer = controller.outer.renderer;
          // An inner-class instance bound to the outer ad, so render results reach that ad.
          RewardedAd.ControllerRenderCallback renderCallback = controller.outer.new ControllerRenderCallback();
          // The code from here on expects the renderer to be a SkipAlertRenderer, whichever branch
          // produced it.
          SkipAlertRenderer skipAlertRenderer = (SkipAlertRenderer) renderer;
          skipAlertRenderer.callback = renderCallback;
          POBLog.debug("POBRewardedAdRenderer", "Rendering onStart");
          skipAlertRenderer.bid = melvoViaBid;
          Context rendererContext = skipAlertRenderer.context;
          int skipOffset = skipAlertRenderer.skipOffset;
          AdRequestParams requestParams = AdRequestParams.Factory.create(melvoViaBid.getCreativeType(), true, true, false, "interstitial");
          // The view gets a mutable wrapper around the application context rather than the
          // renderer context itself.
          MutableContextWrapper contextWrapper = new MutableContextWrapper(rendererContext.getApplicationContext());
          OpenWrapAdView adView = new OpenWrapAdView(contextWrapper, requestParams);
          adView.setDeviceInfo(SdkProvider.getDeviceInfo(rendererContext.getApplicationContext()));
          // The view is set up as a linear, skippable interstitial with a wrapper threshold of 3,
          // the learn-more button off, and an end card sized from the context.
          adView.setMaxWrapperThreshold(3);
          adView.setPlacementType("interstitial");
          adView.setLinearity(OpenWrapAdView.Linearity.LINEAR);
          adView.setEnableLearnMoreButton(false);
          adView.setAutoClickTrackingEnabled(melvoViaBid.isAutoClickTrackingEnabled());
          OpenWrapEventTracker eventTracker = new OpenWrapEventTracker(adView);
          adView.setSkipabilityEnabled(true);
          adView.setEndCardSize(AdViewUtils.getEndCardSize(rendererContext));
          // The interstitial renderer takes the skip offset, the SDK setting and full-screen mode,
          // then is attached to the skip-alert renderer.
          InterstitialAdRenderer adRenderer = new InterstitialAdRenderer(adView, eventTracker, "interstitial");
          adRenderer.skipOffset = skipOffset;
          adRenderer.sdkSetting = SdkProvider.getSdkConfig().getSetting();
          adRenderer.fullScreen = true;
          skipAlertRenderer.adRenderer = adRenderer;
          // Only bids with renderable content are rendered; the skip-alert renderer receives
          // render, event and playback callbacks from the interstitial renderer.
          if (melvoViaBid.getRenderableContent() != null) {
            InterstitialAdRenderer interstitialRenderer = (InterstitialAdRenderer) skipAlertRenderer.adRenderer;
            interstitialRenderer.renderListener = skipAlertRenderer;
            interstitialRenderer.eventListener = skipAlertRenderer;
            interstitialRenderer.eventListener = skipAlertRenderer;
            interstitialRenderer.playbackListener = skipAlertRenderer;
            interstitialRenderer.render(melvoViaBid);
          } else {
            // Bids without renderable content are reported as failed through the callback set
            // above, using code 1009 and the bid in the message.
            RenderErrorCallback errorCallback = skipAlertRenderer.callback;
            if (errorCallback != null) {
              AdError renderError = new AdError(1009, "Rendering failed for descriptor: " + melvoViaBid);
              errorCallback.onRenderFailed(renderError);
            }
          }
        }
      } else {
        // Receiving win callback for non partner-bid
        // Notify error
        partnerBid = null;
        // Only the first entry of the bid's error list is used, formatted as code and message.
        String errMessage = null;
        if (winningBid != null) {
          List<Bid.BidError> errors = winningBid.errors;
          if (errors != null && errors.size() > 0) {
            Bid.BidError error = errors.get(0);
            if (error != null) {
              errMessage = "MelvoVia error code " + error.code + " - " + error.message;
            }
          }
        }
        // When the bid gives no usable error, a generic no-ads message is sent.
        String message = errMessage == null ? "No Ads available for this request" : errMessage;
        AdError error = new AdError(1002, message);
        // The failure, code 1002, goes to the rewarded ad that owns the controller listener.
        RewardedAd.notifyAdFailed(((RewardedAd.ControllerBidHandler) listener).outer, error);
      }
    }
  }

    /**
     * Resets bid handler after ad is loaded or failed to load.
     */
	@Override
    public void reset() {
        // Clearing the listener means later win notifications do nothing until a new listener is
        // set.
        partnerBid = null;
        listener = null;
        pendingParams = null;
    }

}
