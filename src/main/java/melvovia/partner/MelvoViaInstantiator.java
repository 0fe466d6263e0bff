package melvovia.partner;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import skipalert.SkipAlertConfig;
import skipalert.SkipAlertRenderer;
import com.torvotia.general.R;
import com.pubmatic.sdk.common.log.POBLog;
import base.AdSlotConfig;
import base.PartnerInstantiator;
import base.LoaderFactory;
import banner.BannerAdRenderer;
import renderer.AdRenderer;
import renderer.BannerRenderer;
import renderer.Renderer;
import network.AdResult;
import network.NetworkClient;
import html.HtmlAdRenderer;

import java.util.List;

/**
 * Supplies the loader factory and the renderers for MelvoVia bids, and every create method casts
 * its slot to Bid.
 */
public class MelvoViaInstantiator implements PartnerInstantiator {

    @NonNull
    public final LoaderFactory<Bid> loaderFactory;

    @Nullable
    public SkipAlertConfig skipAlert;

    @NonNull
    public final Context context;

    /**
     * Initialize the renderer factory
     *
     * @param context      will be used for accessing packageManager, context related API calls
     * @param loaderFactory instance of {@link LoaderFactory} to fetch {@link LoaderFactory} from.
     */

    public  MelvoViaInstantiator(@NonNull Context context, @NonNull LoaderFactory<Bid> loaderFactory) {
        this.loaderFactory = loaderFactory;
        this.context  = context;

    }

    @Nullable
    @Override
    public LoaderFactory<Bid> getLoaderFactory() {
        return this.loaderFactory;
    }

    @Override
    public @Nullable AdRenderer createSkipAlertRenderer(@Nullable AdSlotConfig adSlot) {
        Bid bid = (Bid) adSlot;

        // The default is built once from string resources and stored in skipAlert, so later calls
        // reuse it.
        if (skipAlert == null) {
            POBLog.info("POBOWPartnerInstantiator","Invalid value for skip alert. SDK will use default skip alert.");
            // If skip alert data not found, use the default one
            skipAlert = new SkipAlertConfig(context.getString(R.string.melvovia_skip_dialog_title),
                    context.getString(R.string.melvovia_skip_dialog_message),
                    context.getString(R.string.melvovia_skip_dialog_resume_btn),
                    context.getString(R.string.melvovia_skip_dialog_close_btn));
        }

        return  new SkipAlertRenderer(context,bid.getSkipOffset(),skipAlert);
    }

    @Override
    @Nullable
    public Renderer createInterstitialRenderer(@Nullable AdSlotConfig adSlotConfig) {
        Bid bid = (Bid) adSlotConfig;

        // Interstitials are rendered as HTML using the bid's slot id.
        return new HtmlAdRenderer(
                new MelvoViaRenderConfig(context, bid.getAdSlotId())
        );
    }

    @Override
    public @Nullable BannerRenderer createBannerRenderer(@Nullable AdSlotConfig adSlotConfig) {
        Bid bid = (Bid) adSlotConfig;

        // The banner renderer gets the application context, while its render config keeps the
        // caller's context.
        return new BannerAdRenderer(context.getApplicationContext(),
                new EndCardRenderConfig(context, bid.getAdSlotId()));
    }

    @Override
    public @Nullable AdResult createVideoRenderer(@NonNull NetworkClient networkClient, @NonNull List impressionList) {
        // Video rendering is not provided here, so this always returns null.
        return null;
    }

}
