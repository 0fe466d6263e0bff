// Stand-in for the PubMatic SDK's bidding partner instantiator: its loader factory and its renderers.
package base;

import java.util.List;

import network.AdResult;
import network.NetworkClient;
import renderer.AdRenderer;
import renderer.BannerRenderer;
import renderer.Renderer;

public interface PartnerInstantiator {
    LoaderFactory getLoaderFactory();

    AdRenderer createSkipAlertRenderer(AdSlotConfig adSlot);

    Renderer createInterstitialRenderer(AdSlotConfig adSlot);

    BannerRenderer createBannerRenderer(AdSlotConfig adSlot);

    AdResult createVideoRenderer(NetworkClient networkClient, List impressions);
}
