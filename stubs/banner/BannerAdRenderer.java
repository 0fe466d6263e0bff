// Stand-in for the PubMatic SDK's banner renderer: keeps its context and render config.
package banner;

import android.content.Context;

import renderer.BannerRenderer;

public class BannerAdRenderer implements BannerRenderer {
    public interface RenderConfig {
    }

    public final Context context;
    public final RenderConfig config;

    public BannerAdRenderer(Context context, RenderConfig config) {
        this.context = context;
        this.config = config;
    }
}
