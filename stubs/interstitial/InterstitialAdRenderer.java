// Stand-in for the PubMatic SDK's video renderer under its renderer-factory name: video.InterstitialAdRenderer with an end card.
package interstitial;

import renderer.Renderer;
import tracker.OpenWrapEventTracker;
import video.OpenWrapAdView;

public class InterstitialAdRenderer extends video.InterstitialAdRenderer implements Renderer {
    public Object sdkConfig;
    public boolean endCardEnabled;

    public InterstitialAdRenderer(OpenWrapAdView adView, OpenWrapEventTracker tracker, String placementType) {
        super(adView, tracker, placementType);
    }
}
