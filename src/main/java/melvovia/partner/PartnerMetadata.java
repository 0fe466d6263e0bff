/*
 * Exposes a metadata map that starts empty; the constructor takes a listener but neither stores
 * nor calls it.
 */
package melvovia.partner;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import base.MetadataProvider;

public class PartnerMetadata implements MetadataProvider {

    @NonNull
    public Map<String, Object> metadata = new HashMap<>();

    @SuppressWarnings("unused")
    public PartnerMetadata(@NonNull MetadataProvider.Listener listener) {

    }
}
