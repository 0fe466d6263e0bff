/*
 * Carries the context and ad slot id that the instantiator passes to the HTML interstitial
 * renderer; both are final.
 */
package melvovia.partner;

import android.content.Context;

import html.HtmlAdRenderer;

public class MelvoViaRenderConfig implements HtmlAdRenderer.RenderConfig {

    public final int adSlot;

    public final Context context;

    public MelvoViaRenderConfig(Context context, int adSlotId) {
        this.context = context;
        this.adSlot = adSlotId;
    }
}
