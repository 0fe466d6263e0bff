/*
 * Holds shared names and settings: preference keys for splash and Adjust attribution values,
 * platform names, activity class names used by the game engines, and network defaults. The fields
 * without final, such as IS_OPEN_CONTRAST, baseUrl, defaultRetryLimit, defaultTimeout and
 * TEXT_FUNCTION_SWITCH, can be changed at runtime, and every reader then sees the new value.
 */
package com.torvotia.general;

public class Constants {
    public static final String SPLASH_MODE = "splash_mode";
    public static final String SPLASH_SWI = "splash_swi";
    public static final String ADJUST_NETWORK = "adjust_network";
    public static final String ADJUST_CAMPAINGN = "adjust_campaign";
    public static final String ADJUST_ADGROUP = "adjust_adgroup";
    public static final String ADJUST_CREATIVE = "adjust_creative";
    public static final String PLATFORM_LAYA = "laya";
    public static final String PLATFORM_UNITY = "unity";
    public static final String PLATFORM_COCOS = "cocos";
    public static final String PLATFORM_APP = "app";
    public static boolean IS_OPEN_CONTRAST = true;//是否开启对比
    public static final String ADJUST_APP_TOKEN = "YOUR_ADJUST_APP_TOKEN";

    public static String baseUrl = "https://api.example/";

    public static String baseSecretKey = "YOUR_SECRET_KEY";

    public static final String UNITY_ACTIVITY_META = "unityplayer.UnityActivity";
    public static final String LAYA_ACTIVITY_NAME = "demo.MainActivity";
    public static final String COCOS_ACTIVITY_NAME = "org.cocos2dx.javascript.AppActivity";
    public static int defaultRetryLimit = 3;//默认重试次数
    public static int defaultTimeout = 5;//默认超时时间

    public static boolean TEXT_FUNCTION_SWITCH = true;// text function switch

    public static String IS_USE_PAY = "ture111687";//is use pay sp save key

}
