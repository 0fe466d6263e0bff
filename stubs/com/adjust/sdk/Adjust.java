// Stand-in for the Adjust SDK (com.adjust.sdk:adjust-android): keeps the config, the events and
// the ad revenue it is given and whether the app is in the foreground. With no Adjust server, an
// install that came from no ad click is attributed as Adjust attributes it, "Organic", and the
// config's attribution listener hears that on the main thread.
package com.adjust.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adjust {

    public static final List<AdjustEvent> trackedEvents = Collections.synchronizedList(new ArrayList<>());
    public static final List<AdjustAdRevenue> trackedAdRevenues = Collections.synchronizedList(new ArrayList<>());
    public static volatile AdjustConfig config;
    public static volatile boolean resumed;
    private static volatile AdjustAttribution attribution;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        OnAttributionChangedListener listener = adjustConfig.onAttributionChangedListener;
        if (attribution == null) {
            attribution = new AdjustAttribution();
            attribution.trackerName = "Organic";
            attribution.network = "Organic";
            attribution.campaign = "";
            attribution.adgroup = "";
            attribution.creative = "";
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onAttributionChanged(attribution));
            }
        }
    }

    public static AdjustAttribution getAttribution() {
        return attribution;
    }

    /**
     * Nothing is sent, unlike Adjust, which queues the event for its servers.
     */
    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
    }

    /**
     * Likewise, the revenue is only recorded.
     */
    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        trackedAdRevenues.add(adRevenue);
    }

    /**
     * Only sets the flag; Adjust also starts or continues a session here.
     */
    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }
}
