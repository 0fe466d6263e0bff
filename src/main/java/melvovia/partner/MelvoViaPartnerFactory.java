/*
 * Builds the MelvoVia partner, names it, and hands it to a new instantiator as its loader factory.
 */
package melvovia.partner;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pubmatic.sdk.openwrap.core.c_2;

import base.AdPartner;

    /**
     * Creates the MelvoVia partner and the instantiator that serves its ads.
     */
    public class MelvoViaPartnerFactory {

        @NonNull
        public static MelvoViaInstantiator create(@NonNull Context context, @NonNull c_2 config) {
            AdPartner<Bid> adPartner = new MelvoViaPartner(config, context);
            // The name becomes the map key under which getLoaders returns the partner's loader.
            adPartner.name = "MelvoVia";

            return new MelvoViaInstantiator(context, adPartner);
        }
    }
