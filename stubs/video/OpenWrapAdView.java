// Stand-in for the PubMatic SDK's video player view under its renderer-factory name: player.OpenWrapAdView with end card on skip.
package video;

import android.content.Context;

import vast.AdRequestParams;

public class OpenWrapAdView extends player.OpenWrapAdView {
    public boolean endCardOnSkip;

    public OpenWrapAdView(Context context, AdRequestParams params) {
        super(context, params);
    }

    public void setShowEndCardOnSkip(boolean endCardOnSkip) {
        this.endCardOnSkip = endCardOnSkip;
    }
}
