/*
 * Each getter asks the context for the TelephonyManager and returns one of its strings. It falls
 * back to "" both when the service is unavailable and when the value is null, so callers never
 * receive null.
 */
package app.stats;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The carrier values of the SIM and the network; "" when the device has none.
 */
public class TelephonyInfo {

    private static TelephonyManager manager(Context con) {
        return (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * The name of the network the device is on, which can differ from the SIM's own carrier while
     * roaming.
     */
    public static String getOperatorName(Context con) {
        TelephonyManager tm = manager(con);
        return tm == null ? "" : orEmpty(tm.getNetworkOperatorName());
    }

    /**
     * Country of the SIM rather than of the current network, so while roaming it can differ from
     * the country part of getNetworkOperator.
     */
    public static String getSimCountryIso(Context con) {
        TelephonyManager tm = manager(con);
        return tm == null ? "" : orEmpty(tm.getSimCountryIso());
    }

    /** MCC and MNC of the network, e.g. "310260". */
    public static String getNetworkOperator(Context con) {
        TelephonyManager tm = manager(con);
        return tm == null ? "" : orEmpty(tm.getNetworkOperator());
    }
}
