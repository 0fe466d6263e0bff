// Stand-in for the PubMatic SDK's video player view (POBVastPlayer): a view that keeps the settings it is given.
package player;

import android.content.Context;
import android.widget.FrameLayout;

import common.AdSize;
import request.AdRequestParams;

/**
 * Each setter here only stores its value, and this view never loads or plays anything, unlike the
 * SDK's POBVastPlayer, which loads and plays the VAST video it is given.
 */
public class OpenWrapAdView extends FrameLayout {
    public enum Linearity { LINEAR }

    public final AdRequestParams params;
    public String placementType;
    public Object deviceInfo;
    public int maxWrapperThreshold;
    public Linearity linearity;
    public boolean skippable, learnMoreButton, autoClickTracking;
    public AdSize endCardSize;

    public OpenWrapAdView(Context context, AdRequestParams params) {
        super(context);
        this.params = params;
    }

    public void setPlacementType(String placementType) {
        this.placementType = placementType;
    }

    public void setDeviceInfo(Object deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setMaxWrapperThreshold(int maxWrapperThreshold) {
        this.maxWrapperThreshold = maxWrapperThreshold;
    }

    public void setLinearity(Linearity linearity) {
        this.linearity = linearity;
    }

    public void setSkipabilityEnabled(boolean skippable) {
        this.skippable = skippable;
    }

    public void setEnableLearnMoreButton(boolean learnMoreButton) {
        this.learnMoreButton = learnMoreButton;
    }

    public void setAutoClickTrackingEnabled(boolean autoClickTracking) {
        this.autoClickTracking = autoClickTracking;
    }

    public void setEndCardSize(AdSize endCardSize) {
        this.endCardSize = endCardSize;
    }
}
