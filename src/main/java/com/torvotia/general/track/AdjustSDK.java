/*
 * Called from CommonProvider.onCreate at startup. Each call builds a fresh AdjustConfig from the
 * token in Constants and passes it to Adjust.onCreate. The attribution results then reach
 * AdjustAttributionListener, which persists them.
 */
package com.torvotia.general.track;

import android.content.Context;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.torvotia.general.Constants;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * initSDK starts Adjust with the attribution listener; the adjustLog bodies are empty.
 */
public class AdjustSDK {

    private static final AtomicBoolean init = new AtomicBoolean();
    public static int initTime = 0;

    private static final boolean isOpenAdjust = false;

    public static void initSDK(Context context) {
        // Uses the production environment, so events count as live traffic rather than sandbox
        // traffic.
        AdjustConfig config = new AdjustConfig(context, Constants.ADJUST_APP_TOKEN, AdjustConfig.ENVIRONMENT_PRODUCTION);
        config.setOnAttributionChangedListener(new AdjustAttributionListener());
        Adjust.onCreate(config);
    }

    public static void adjustLog(String type) {
    }

    public static void adjustLog(String type, Bundle bundle) {
    }

}
