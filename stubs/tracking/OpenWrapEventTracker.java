// Stand-in for the PubMatic SDK's video event tracker: the player view it tracks.
package tracking;

import player.OpenWrapAdView;

public class OpenWrapEventTracker {
    public final OpenWrapAdView adView;

    public OpenWrapEventTracker(OpenWrapAdView adView) {
        this.adView = adView;
    }
}
