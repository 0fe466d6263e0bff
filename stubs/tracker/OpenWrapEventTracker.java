// Stand-in for the PubMatic SDK's video event tracker under its renderer-factory name: tracking.OpenWrapEventTracker with viewability rules.
package tracker;

import video.OpenWrapAdView;

public class OpenWrapEventTracker extends tracking.OpenWrapEventTracker {
    public float visibilityThreshold;
    public boolean viewableImpressionRuleEnabled;

    public OpenWrapEventTracker(OpenWrapAdView adView) {
        super(adView);
    }
}
