// Stand-in for the PubMatic SDK's full-screen video renderer: its settings, listeners and the bid it rendered.
package video;

import player.OpenWrapAdView;
import tracking.OpenWrapEventTracker;

public class InterstitialAdRenderer {
    public final OpenWrapAdView adView;
    public final OpenWrapEventTracker tracker;
    public final String placementType;
    public int skipOffset;
    public Object sdkSetting;
    public boolean fullScreen;
    public Object renderListener, eventListener, playbackListener;
    public Object rendered;

    public InterstitialAdRenderer(OpenWrapAdView adView, OpenWrapEventTracker tracker, String placementType) {
        this.adView = adView;
        this.tracker = tracker;
        this.placementType = placementType;
    }

    public void render(Object bid) {
        rendered = bid;
    }
}
