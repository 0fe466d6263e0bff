/*
 * Decides whether an ad of a given placement type may be shown, and reports ad revenue. canShowAd
 * reads the AdConfig for the type from Config and falls back to fixed answers, or a cached splash
 * switch, when there is none. A one-shot interstitial cooldown check can then settle the result,
 * and after it come the on/off switch, an impression cap, a count-based interval and two time
 * gates. Counters and timestamps live in the mutable map from Config.getCurrentAdConfigs, and
 * canShowAd itself writes only the Interval counter. interDefaultCdTime is public and must be set
 * by callers; specialCanShowAd resets it to -1 after one use.
 */
package com.torvotia.general.ad;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.google.android.gms.ads.AdValue;
import com.torvotia.general.bean.AdConfig;
import com.torvotia.general.utils.Config;
import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.SPUtils;
import com.torvotia.general.utils.ThreadUtils;

import java.util.Map;

public class AdManager {
    private static final String TAG = "AdManager.";
    /**
     * Interstitial cooldown in seconds; -1 turns the cooldown check off.
     */
    public static int interDefaultCdTime = -1;
    /**
     * Seconds since the last interstitial close, as computed by the latest specialCanShowAd run; a
     * shared static scratch value.
     */
    private static int interTime;


    /**
     * 判断广告是否可以展示
     */
    public static boolean canShowAd(String type) {
        // Checks run in a fixed order and the first one that decides wins: missing config,
        // cooldown override, switch, the normal/bidding shortcut, impression cap, interval
        // counter, then the time gates.
        AdConfig adConfig = Config.getInstance().getAdConfig(type);
        LogUtils.d(TAG+"adConfig: " + adConfig);

        if(adConfig == null){
            LogUtils.d(TAG+"adConfig is null");

            if("splash".equals(type)){
                // With no config yet, the splash config is re-read after five seconds on the UI
                // thread and cached for later calls; this call answers from the cached splash_swi,
                // which is 0 (no show) until something has been stored.
                ThreadUtils.runOnUiThreadDelayed(() -> saveSplashConfig(type, adConfig), 5000L);
                int splashSwi = SPUtils.getInt("splash_swi", 0);
                LogUtils.d(TAG+"splashSwi is "+splashSwi);
                return splashSwi == 1;
            }else{
                // Without a config, only these four types are allowed and any other type is
                // refused.
                return "normal".equals(type)
                        || "time".equals(type)
                        || "interval".equals(type)
                        || "bidding".equals(type);
            }
        }

        // 0 means no decision; 1 or 2 ends the check before the switch and all later gates, so a
        // result of 1 shows the ad even when swi is 0.
        int specialCanShowAd = specialCanShowAd(type);
        if(specialCanShowAd == 1){
            AdLogHelper.log(TAG+"specialCanShowAd return true,", type);
            return true;

        }else if(specialCanShowAd == 2){
            AdLogHelper.log(TAG+"specialCanShowAd return false,", type);
            return false;
        }

        Map<String, Object> currentAdConfigs = Config.getInstance().getCurrentAdConfigs();
        LogUtils.d(TAG+"switch: " + adConfig.getSwi());
        if(adConfig.getSwi() == 0){
            LogUtils.d(TAG+"canShowAd.switch return false");
            return false;
        }
        LogUtils.d(TAG+"type: " + type);
        // normal and bidding skip the cap, interval and time gates once the switch is on.
        if("normal".equals(type) || "bidding".equals(type)){
            return true;
        }

        //判断次数是否满足，为0不判断
        int currentImpCapacity = 0;
        // Counters are keyed by adConfig.getType() plus a suffix, so they follow the config's type
        // rather than the argument string; a missing entry counts as zero.
        if (currentAdConfigs.get(adConfig.getType()+"ImpCapacity") != null){
            currentImpCapacity = (int)currentAdConfigs.get(adConfig.getType()+"ImpCapacity");
        }

        LogUtils.d(TAG+"impCapacity: " + adConfig.getImpCapacity() +
                ", currentImpCapacity: " + currentImpCapacity);
        // A cap of 0 means unlimited. The test is strictly greater, so with a cap of 3 a stored
        // count of 3 still passes and only 4 is refused.
        if(adConfig.getImpCapacity() != 0){
            if(currentImpCapacity > adConfig.getImpCapacity()){
                LogUtils.d(TAG+"canShowAd.impCapacity return false");
                return false;
            }
        }

        //判断间隔是否满足
        //开始间隔和展示间隔
        int currentInterval = 0;
        if (currentAdConfigs.get(adConfig.getType()+"Interval") != null){
            currentInterval = (int)currentAdConfigs.get(adConfig.getType()+"Interval");
        }
        // The counter is incremented and stored before the interval test, so every call that
        // reaches this point advances it, including calls later refused by the time gates.
        currentInterval = currentInterval + 1;
        currentAdConfigs.put(adConfig.getType()+"Interval",currentInterval);

        LogUtils.d(TAG+"startInterval: " + adConfig.getStartInterval()  +
                ", impInterval: " + adConfig.getImpInterval() +
                ", currentInterval: " + currentInterval);

        // Allows a show only when the count has reached startInterval and is a multiple of
        // impInterval+1. With startInterval 3 and impInterval 2, counts 1 and 2 fail the start
        // gate, 3 passes, 4 and 5 fail, and 6 passes; with impInterval 0, every count from
        // startInterval on passes.
        if (currentInterval < adConfig.getStartInterval() || currentInterval % (adConfig.getImpInterval()+1) != 0){
            LogUtils.d(TAG+"canShowAd.impInterval return false");
            return false;
        }

        long currentTimeMillis = System.currentTimeMillis();
        //开始时间和展示时间
        long currentShowMillis = 0;
        if (currentAdConfigs.get(adConfig.getType()+"ShowMillis") != null){
            currentShowMillis = (long)currentAdConfigs.get(adConfig.getType()+"ShowMillis");
        }

        // A missing timestamp defaults to 0, which makes the elapsed time the full epoch value, so
        // the matching time gate passes.
        long launchMillis = 0;
        if (currentAdConfigs.get("launchMillis") != null){
            launchMillis = (long)currentAdConfigs.get("launchMillis");
        }

        LogUtils.d(TAG+"startTime: " + adConfig.getStartTime()  +
                ", impTime: " + adConfig.getImpTime() +
                ", StartTimeInterval: " + (currentTimeMillis/1000 - launchMillis/1000) +
                ", impTimeInterval: " + (currentTimeMillis/1000 - currentShowMillis/1000));

        // startTime and impTime are in seconds and are compared against millisecond differences.
        // For example, an impTime of 30 with the last show 20 000 ms ago is refused, since 20 000
        // < 30 000.
        if (currentTimeMillis - launchMillis < adConfig.getStartTime()*1000L || currentTimeMillis - currentShowMillis < adConfig.getImpTime() * 1000L){
            LogUtils.d(TAG+"canShowAd.TimeInterval return false");
            return false;
        }

        return true;
    }

    //存储开屏配置
    private static void saveSplashConfig(String type, AdConfig config){
        // Re-reads the config and only logs the argument; if the config is still null, nothing is
        // written and the cached splash_swi keeps its earlier value. splash_mode is stored as well
        // but is not read in this class.
        AdConfig adConfig = Config.getInstance().getAdConfig(type);
        LogUtils.d(TAG+"adConfig2: " + config);

        if(adConfig == null){
            return;
        }

        SPUtils.put("splash_swi", adConfig.getSwi());
        SPUtils.put("splash_mode", adConfig.getMode());
    }


    /**
     * Returns 0 when not applicable (a type other than normal, time or interval, or no cooldown
     * set), 1 to force a show and 2 to force a refusal.
     */
    private static int specialCanShowAd(String type){
        int isCdShow = 0;
        if(("normal".equals(type) || "time".equals(type) || "interval".equals(type))
                && interDefaultCdTime != -1){
            LogUtils.d(TAG+"specialCanShowAd");

            //打点：当前时间
            int now = (int) (System.currentTimeMillis()/1000);
            //打点：上次点击关闭时间
            int interCloseTime = InterstitialAd.interCloseTime;

            // A close time of 0 means no close has been recorded, so interTime is 0 and the ad is
            // allowed.
            if(interCloseTime == 0){
                interTime = 0;
            }else{
                interTime = now - interCloseTime;
            }

            LogUtils.d(TAG+"interDefaultCdTime is "+interDefaultCdTime
                    + ",interTime is " + interTime+",interCloseTime="+ InterstitialAd.interCloseTime);
            // Refuses only while 0 < interTime <= interDefaultCdTime. With a 30 s cooldown and a
            // close 10 s ago, 10 - 30 <= 0 gives 2; with a close 45 s ago, the result is 1.
            if(interTime - interDefaultCdTime <=0 && interTime != 0){
                isCdShow = 2;

            }else{
                isCdShow = 1;
            }

            //判断过后重置间隔，为确保不重复判断
            interDefaultCdTime = -1;
        }

        if(isCdShow == 1){
            LogUtils.d(TAG+"specialCanShowAd return true");

        }else if(isCdShow == 2){
            LogUtils.d(TAG+"specialCanShowAd return false");
        }

        return isCdShow;
    }


    public static void trackAdRevenue(AdValue adValue){
        AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("admob_sdk");
        // AdValue reports micro-units, so 1 500 000 becomes 1.5 in the currency code carried by
        // the same AdValue.
        adjustAdRevenue.setRevenue(adValue.getValueMicros()/1000000.0, adValue.getCurrencyCode());
        Adjust.trackAdRevenue(adjustAdRevenue);
    }

    /**
     * Forwards its arguments unchanged to AdEvent.revenueEvent; this overload does not report to
     * Adjust.
     */
    public static void trackAdRevenue(String adid, String medSource, int ad, String adName,int scene,String sceneName,double value, String currency, String adSource, String gamePoint) {
        AdEvent.revenueEvent(adid,medSource,ad,adName,scene,sceneName,value,currency,adSource,gamePoint);
    }

}
