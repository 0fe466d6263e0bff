/*
 * Holds the context and ad slot id handed to the banner renderer; both are fixed at construction.
 */
package melvovia.partner;

import android.content.Context;

import banner.BannerAdRenderer;

public class EndCardRenderConfig implements BannerAdRenderer.RenderConfig {

    public final Context context;

    public final int adSlot;

    public EndCardRenderConfig(Context context, int adSlot) {
        this.context = context;
        this.adSlot = adSlot;
    }

}
