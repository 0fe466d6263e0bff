package melvovia.partner;

import android.content.Context;
import android.content.MutableContextWrapper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import vast.AdRequestParams;
import video.OpenWrapAdView;
import interstitial.InterstitialAdRenderer;
import common.AdSize;
import common.DeviceInfo;
import base.AdSlotConfig;
import tracker.EventTrackerHolder;
import tracker.OpenWrapEventTracker;
import mraid.MraidHtmlRenderer;
import renderer.Renderer;
import util.AdViewUtils;
import event.AdEventHandler;

public class RendererFactory {

    /**
     * Creates an instance of HTML renderer from the {@link Bid}
     *
     *
     * @param context     will be used for accessing packageManager, context related API calls as well as for
     *                    creating the MRAID webView
     * @param htmlString  HTML data string to be loaded in WebView
     * @param maxDuration Maximum duration after which the presentation of creative should end
     * @return {@link Renderer} which can communicate about the presentation events of ad.
     *
     */
    @Nullable
    public static Renderer createHtmlRenderer(@NonNull Context context,
                                              @NonNull String htmlString, int maxDuration,int adSlotId) {

        MraidHtmlRenderer renderer = null;
        // The renderer keeps the application context, so it does not hold on to an Activity.
        context = context.getApplicationContext();
        EventTrackerHolder eventTrackerHolder = EventTrackerHolder.getInstance(context);
        // Without an EventTrackerHolder no renderer is built, and null is returned.
        if (eventTrackerHolder != null) {
            renderer = new MraidHtmlRenderer(context, htmlString, eventTrackerHolder,adSlotId);
        }

        if(renderer != null) {
            renderer.presentationConfig.maxDuration = maxDuration;
            renderer.baseUrl = "https://ow.pubmatic.com/openrtb/2.5";

            AdEventHandler eventHandler = DeviceInfo.getInstance().getEventHandler();
            // A null handler leaves the renderer's eventHandler unchanged.
            if (eventHandler != null) {
                renderer.eventHandler = eventHandler;
            }
        }

        return renderer;
    }

    /**
     * @param context     will be used for accessing WebView and creating instance of other required classes.
     * @param adSlot will be used for creating the {@link AdRequestParams}.
     * @param adBreakType indicates the type of ad break.
     * @param skipInterval skip offset applied to interstitial ads
     * @return initialized object of {@link InterstitialAdRenderer}.
     */
    @Nullable
    public static Renderer createVastRenderer(@NonNull Context context,
                                              @NonNull AdSlotConfig adSlot,
                                              @NonNull String adBreakType,
                                              int skipInterval) {
        // Only the exact string "interstitial" counts, and any other value is handled as inline.
        boolean isInterstitial = "interstitial".equals(adBreakType);
        //create SDK request params
        AdRequestParams params = AdRequestParams.AdRequestParamsBuilder
                .create(adSlot.getPlacementId(), isInterstitial, false, true, adBreakType);
        // MutableContextWrapper allows the view's base context to be replaced after creation.
        OpenWrapAdView melvoViaAdView = new OpenWrapAdView(new MutableContextWrapper(context.getApplicationContext()), params);

        melvoViaAdView.setPlacementType(adBreakType);
        melvoViaAdView.setDeviceInfo(DeviceInfo.getDeviceInfoProvider(context.getApplicationContext()));
        // Set wrapper surpass limit, currently it is set default to 3
        melvoViaAdView.setMaxWrapperThreshold(3);
        melvoViaAdView.setLinearity(OpenWrapAdView.Linearity.LINEAR);
        // Interstitials get skipping, an end card on skip and auto-click tracking when the slot
        // allows it, while inline ads get the learn-more button instead.
        melvoViaAdView.setSkipabilityEnabled(isInterstitial);
        melvoViaAdView.setShowEndCardOnSkip(isInterstitial);
        melvoViaAdView.setEnableLearnMoreButton(!isInterstitial);
        melvoViaAdView.setAutoClickTrackingEnabled(isInterstitial &&  adSlot.isAutoClickEnabled());

        OpenWrapEventTracker melvoViaTracker = new OpenWrapEventTracker(melvoViaAdView);
        InterstitialAdRenderer renderer = new InterstitialAdRenderer(melvoViaAdView, melvoViaTracker, adBreakType);
        renderer.sdkConfig = DeviceInfo.getInstance().getSdkConfig();

        AdSize endCardSize;
        // Only interstitials take skipInterval, enable the end card and size it to the viewport,
        // while inline ads use the slot size.
        if (isInterstitial) {
            // Set the end card size view port size for interstitial
            endCardSize = AdViewUtils.getEndCardSize(context);
            //set skip offset duration
            renderer.skipOffset = skipInterval;
            // Enable the end card view
            renderer.endCardEnabled = true;

        } else {
            // Consider the ad slot size as the end card size for inline
            // Use size as same as ad slot
            endCardSize = new AdSize(adSlot.getWidth(), adSlot.getHeight());
            // Viewability tracking with a threshold of 50 is set only for inline ads.
            melvoViaTracker.visibilityThreshold = 50.0F;
            melvoViaTracker.viewableImpressionRuleEnabled = true;
        }
        // This is set after both branches, so every ad gets an end card size.
        melvoViaAdView.setEndCardSize(endCardSize);

        return renderer;
    }
}
