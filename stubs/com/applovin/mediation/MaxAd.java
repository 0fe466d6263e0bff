// Stand-in for AppLovin MAX's served ad: the unit id it was loaded for, the network that filled it
// ("AppLovin" here), the revenue of one impression in USD and a creative id.
package com.applovin.mediation;

import java.util.concurrent.atomic.AtomicInteger;

public class MaxAd {

    public static final double IMPRESSION_REVENUE = 0.002;
    private static final AtomicInteger creatives = new AtomicInteger();

    private final String adUnitId;
    private final String format;
    private final String creativeId = "creative-" + creatives.incrementAndGet();

    public MaxAd(String adUnitId, String format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        // Always "AppLovin" here; MAX names the network that filled.
        return "AppLovin";
    }

    public double getRevenue() {
        // Fixed here; MAX reports each impression's revenue.
        return IMPRESSION_REVENUE;
    }

    public String getPlacement() {
        return null;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getWaterfall() {
        return "AppLovin " + format + " " + adUnitId;
    }

    @Override
    public String toString() {
        return "MaxAd{" + format + ", " + adUnitId + ", " + creativeId + "}";
    }
}
