/*
 * Listens for Adjust attribution changes and stores the network, campaign, adgroup and creative
 * values in SharedPreferences under adjust_* keys, logging each one. Every change overwrites the
 * values saved by the previous call.
 */
package com.torvotia.general.track;

import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.OnAttributionChangedListener;
import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.SPUtils;

class AdjustAttributionListener implements OnAttributionChangedListener {

    @Override
    public void onAttributionChanged(AdjustAttribution attribution) {
        String value = attribution.network;
        LogUtils.d("Get adjust network=" + value);
        SPUtils.put("adjust_network", value);

        value = attribution.campaign;
        LogUtils.d("Get adjust campaign=" + value);
        SPUtils.put("adjust_campaign", value);

        value = attribution.adgroup;
        LogUtils.d("Get adjust adgroup=" + value);
        SPUtils.put("adjust_adgroup", value);

        value = attribution.creative;
        LogUtils.d("Get adjust creative=" + value);
        SPUtils.put("adjust_creative", value);
    }
}
