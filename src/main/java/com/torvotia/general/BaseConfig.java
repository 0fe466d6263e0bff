/*
 * Copies the ad unit ids from BuildConfig into shared preferences, each under its own field name,
 * the first time any id is read in a process. Callers then look up ids by that key name. Because
 * isInit lives only in memory, each new process rewrites these keys with the BuildConfig values on
 * first access. idIsNull treats null, "" or "1" as no id. It reports every key as empty while the
 * idAllNull switch is on.
 */
package com.torvotia.general;

import com.torvotia.general.utils.SPUtils;

public class BaseConfig {

    public static String SPLASH_PLACEMENT_ID = BuildConfig.SPLASH_PLACEMENT_ID;

    public static String BANNER_PLACEMENT_ID = BuildConfig.BANNER_PLACEMENT_ID;
    public static String NATIVE_PLACEMENT_ID = BuildConfig.NATIVE_PLACEMENT_ID;
    public static String INTERSTITIAL_PLACEMENT_ID = BuildConfig.INTERSTITIAL_PLACEMENT_ID;
    public static String REWARD_INTERSTITIAL_PLACEMENT_ID = BuildConfig.REWARD_INTERSTITIAL_PLACEMENT_ID;
    public static String NATIVE_FEED_ID = BuildConfig.NATIVE_FEED_ID;
    public static String REWARD_VIDEO_PLACEMENT_ID = BuildConfig.REWARD_VIDEO_PLACEMENT_ID;

    public static String BANNER_PLACEMENT_ID_2 = BuildConfig.BANNER_PLACEMENT_ID_2;
    public static String INTERSTITIAL_PLACEMENT_ID_2 = BuildConfig.INTERSTITIAL_PLACEMENT_ID_2;
    public static String REWARD_INTERSTITIAL_PLACEMENT_ID_2 = BuildConfig.REWARD_INTERSTITIAL_PLACEMENT_ID_2;
    public static String REWARD_VIDEO_PLACEMENT_ID_2 = BuildConfig.REWARD_VIDEO_PLACEMENT_ID_2;

    public static String ORIENTATION = "0";

    private static boolean idAllNull;

    /**
     * The key must be one of the names written by init, such as "BANNER_PLACEMENT_ID", or nothing
     * will have been stored for it.
     */
    public static String getId(String key) {
        if (!isInit) {
            init();
        }
        return SPUtils.getString(key);
    }

    public static boolean idIsNull(String key) {
        if (!isInit) {
            init();
        }
        // The idAllNull switch wins over the stored value, so no key is read while it is on.
        if (idAllNull) {
            return true;
        }
        String string = SPUtils.getString(key);
        // Example: BANNER_PLACEMENT_ID_2 is "" in BuildConfig, so init stores "" and
        // idIsNull("BANNER_PLACEMENT_ID_2") returns true.
        return string == null || string.equals("1") || string.equals("");
    }

    private static boolean isInit = false;

    private static void init(){
        SPUtils.put("SPLASH_PLACEMENT_ID",SPLASH_PLACEMENT_ID);

        SPUtils.put("BANNER_PLACEMENT_ID",BANNER_PLACEMENT_ID);
        SPUtils.put("NATIVE_PLACEMENT_ID",NATIVE_PLACEMENT_ID);
        SPUtils.put("INTERSTITIAL_PLACEMENT_ID",INTERSTITIAL_PLACEMENT_ID);
        SPUtils.put("REWARD_INTERSTITIAL_PLACEMENT_ID",REWARD_INTERSTITIAL_PLACEMENT_ID);
        SPUtils.put("NATIVE_FEED_ID",NATIVE_FEED_ID);
        SPUtils.put("REWARD_VIDEO_PLACEMENT_ID",REWARD_VIDEO_PLACEMENT_ID);

        SPUtils.put("BANNER_PLACEMENT_ID_2",BANNER_PLACEMENT_ID_2);
        SPUtils.put("INTERSTITIAL_PLACEMENT_ID_2",INTERSTITIAL_PLACEMENT_ID_2);
        SPUtils.put("REWARD_INTERSTITIAL_PLACEMENT_ID_2",REWARD_INTERSTITIAL_PLACEMENT_ID_2);
        SPUtils.put("REWARD_VIDEO_PLACEMENT_ID_2",REWARD_VIDEO_PLACEMENT_ID_2);

        isInit = true;
    }

    /**
     * Only changes what idIsNull answers; the stored ids and getId results stay the same.
     */
    public static void setIdAllNull(boolean idAllNull) {
        BaseConfig.idAllNull = idAllNull;
    }
}
