// Stand-in for Google Mobile Ads' paid-event value: micros of the currency and its code.
package com.google.android.gms.ads;

public class AdValue {

    /** What one impression pays in these stand-ins: 0.002 USD. */
    public static final long IMPRESSION_MICROS = 2000;

    private final long valueMicros;
    private final String currencyCode;

    /**
     * Lacks the precision type that the real AdValue also reports.
     */
    public AdValue(long valueMicros, String currencyCode) {
        this.valueMicros = valueMicros;
        this.currencyCode = currencyCode;
    }

    public long getValueMicros() {
        return valueMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
