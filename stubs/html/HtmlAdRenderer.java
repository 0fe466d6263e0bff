// Stand-in for the PubMatic SDK's HTML interstitial renderer: keeps its render config.
package html;

import renderer.Renderer;

public class HtmlAdRenderer implements Renderer {
    public interface RenderConfig {
    }

    public final RenderConfig config;

    public HtmlAdRenderer(RenderConfig config) {
        this.config = config;
    }
}
