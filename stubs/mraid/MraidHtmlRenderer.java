// Stand-in for the PubMatic SDK's MRAID HTML renderer: the creative, its slot and its presentation settings.
package mraid;

import android.content.Context;

import event.AdEventHandler;
import renderer.Renderer;
import tracker.EventTrackerHolder;

public class MraidHtmlRenderer implements Renderer {
    public static class PresentationConfig {
        public int maxDuration;
    }

    public final PresentationConfig presentationConfig = new PresentationConfig();
    public final Context context;
    public final String html;
    public final int adSlotId;
    public String baseUrl;
    public AdEventHandler eventHandler;

    public MraidHtmlRenderer(Context context, String html, EventTrackerHolder tracker, int adSlotId) {
        this.context = context;
        this.html = html;
        this.adSlotId = adSlotId;
    }
}
