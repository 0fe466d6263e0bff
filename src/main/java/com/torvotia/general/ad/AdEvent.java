/*
 * Builds Android Bundle analytics events for the ad lifecycle (request, load, fill, load failure,
 * show, show failure, click, revenue) and for in-app payment steps, then hands each one to
 * AppLogger.LogEvent under a fixed event name. Each public method first writes a debug line
 * through LogUtils, then fills a fresh Bundle from its arguments. Every ad event writes the keys
 * adid, ad_source, ad_type, med_source and ad_type_alias, and adds scene keys only when scene is
 * not -1. Several ad events also merge four game-point keys through addGamePoint, which parses a
 * JSON string. The class keeps no mutable state, so its methods can be called in any order.
 */
package com.torvotia.general.ad;

import android.os.Bundle;

import com.torvotia.general.utils.AppLogger;
import com.torvotia.general.utils.LogUtils;

import org.json.JSONObject;

public class AdEvent {
    private static final String TAG = "AdEvent.";

    /**
     * Numeric ad-format codes 1 to 7; each pairs with the name constant below that has the same
     * suffix, for example adTypeRewardedVideo 3 with Rewarded_Video.
     */
    public static final int adTypeBanner = 1;
    public static final int adTypeNative = 2;
    public static final int adTypeRewardedVideo = 3;
    public static final int adTypeInterstitial = 4;
    public static final int adTypeOpen = 5;
    public static final int adTypeNativeSplash = 6;
    public static final int adTypeFeed = 7;

    public static final String adTypeNameBanner = "Banner";
    public static final String adTypeNameNative = "Native";
    public static final String adTypeNameRewardedVideo = "Rewarded_Video";
    public static final String adTypeNameInterstitial = "Interstitial";
    public static final String adTypeNameOpen = "OPEN";
    public static final String adTypeNameNativeSplash = "Native_Splash";
    public static final String adTypeNameFeed = "Feed";

    /**
     * Turns the optional game-point JSON string into four string keys on the given bundle; parse
     * problems are logged and swallowed, so callers never see an exception from here.
     */
    private static void addGamePoint(Bundle b, String gamePoint){
        String adPoint = "";
        String adType = "";
        String buttonType = "";
        String lv = "";
        try {
            // Null or empty input skips parsing entirely, so all four keys are still written, each
            // as an empty string.
            if (gamePoint != null && !gamePoint.equals("")) {
                JSONObject jsonObject = new JSONObject(gamePoint);
                adPoint = jsonObject.getString("adPoint");
                adType = jsonObject.getString("adType");
                buttonType = jsonObject.getString("buttonType");
                // lv is tried first and level is the fallback; if both are missing, the outer
                // catch runs and lv stays empty.
                try {
                    lv = jsonObject.getString("lv");
                }catch (Exception e){
                    lv = jsonObject.getString("level");
                }
            }
        }catch (Exception e){
            LogUtils.d("addGamePoint error,e="+e);
        }
        LogUtils.d("addGamePoint,adPoint="+adPoint+",adType="+adType+",buttonType="+buttonType+"lv="+lv);
        // All four keys are always written, so every event that merges a game point carries the
        // same key set whatever the input.
        b.putString("adPoint", adPoint);
        b.putString("adType", adType);
        b.putString("buttonType", buttonType);
        b.putString("lv", lv);
    }
    /**
     * Logs adLoad with the ad identity and reload count; ad_source is written as an empty string.
     */
    public static void loadEvent(String adid, String medSource, int ad, String adName,int scene,String sceneName,int reloadNum, String gamePoint) {
        LogUtils.d("AdEvent.loadEvent,codeId="+adid+",medSource="+medSource+",ad="+ad+",adName="+adName+",scene="+scene+",sceneName="+sceneName+",reloadNum="+reloadNum+",gamePoint="+gamePoint);
        Bundle b = new Bundle();
        b.putString("adid", adid);
        b.putString("ad_source", "");
        b.putInt("ad_type", ad);
        b.putString("med_source", medSource);
        b.putString("ad_type_alias", adName);
        b.putInt("reload",reloadNum);
        // start_time is the current epoch time in milliseconds, stored as a decimal string rather
        // than a number.
        b.putString("start_time", System.currentTimeMillis()+"");
        // A scene of -1 means no scene: scene and scene_alias are both left out rather than
        // written, here and in every ad event below.
        if (scene != -1){
            b.putInt("scene",scene);
            b.putString("scene_alias",sceneName);
        }
        addGamePoint(b,gamePoint);
        AppLogger.LogEvent("adLoad", b);
    }

    /**
     * currentTimeMillis appears only in the debug line; unlike loadFillEvent, no duration goes
     * into the bundle, and no game-point keys are added.
     */
    public static void loadFailEvent(String adid, String medSource, int ad,String adName,int scene,String sceneName, int reloadNum, int code, String err_msg,
                                   long currentTimeMillis) {
        LogUtils.d("AdEvent.loadFailEvent,codeId="+adid+",medSource="+medSource+",ad="+ad+",adName="+adName+",scene="+scene+",sceneName="+sceneName+",reloadNum="+reloadNum+",currentTimeMillis="+currentTimeMillis+",errorCode="+code+",errorMsg="+err_msg);
        Bundle b = new Bundle();
        b.putString("adid", adid);
        b.putString("ad_source", "");
        b.putInt("ad_type", ad);
        b.putString("med_source", medSource);
        b.putString("ad_type_alias", adName);
        b.putInt("reload",reloadNum);
        if (scene != -1){
            b.putInt("scene",scene);
            b.putString("scene_alias",sceneName);
        }
        b.putInt("code", code);
        b.putString("err_msg", err_msg);
        AppLogger.LogEvent("adLoadFailed", b);
    }

    /**
     * currentTimeMillis is the load start in epoch milliseconds and is used to derive loadTime;
     * channel appears only in the debug line.
     */
    public static void loadFillEvent(String adid,String ad_source, String medSource, int ad, String adName,int scene,String sceneName,int reloadNum,long currentTimeMillis,String channel) {
        LogUtils.d("AdEvent.loadFillEvent,codeId=" + adid + ",medSource=" + medSource + ",ad=" + ad + ",adName=" + adName +
                ",scene="+scene+",sceneName="+sceneName+",reloadNum="+reloadNum+",currentTimeMillis="+currentTimeMillis+",data="+channel);
        Bundle b = new Bundle();
        b.putString("adid", adid);
        b.putString("ad_source", ad_source);
        b.putInt("ad_type", ad);
        b.putString("med_source", medSource);
        b.putString("ad_type_alias", adName);
        b.putInt("reload",reloadNum);
        if (scene != -1){
            b.putInt("scene",scene);
            b.putString("scene_alias",sceneName);
        }
        // Elapsed whole seconds, rounded up: a 2300 ms load gives ceil(2.3) = 3, exactly 2000 ms
        // gives 2, and a start time in the future gives zero or a negative value.
        int loadTime = (int) Math.ceil((System.currentTimeMillis() - currentTimeMillis)/1000.0);
        b.putInt("loadTime", loadTime);
        AppLogger.LogEvent("adFill", b);
    }

    /**
     * Writes the same keys as loadFailEvent plus the four game-point keys, logged as adShowFailed.
     */
    public static void showFailEvent(String adid, String medSource, int ad,String adName, int scene,String sceneName,int reloadNum,int code, String err_msg,String gamePoint) {
        LogUtils.d("AdEvent.showFailEvent,codeId="+adid+",medSource="+medSource+",ad="+ad+",adName="+adName+",scene="+scene+",sceneName="+sceneName+",reloadNum="+reloadNum+",errorCode="+code+",errorMsg="+err_msg+",gamePoint="+gamePoint);
        Bundle b = new Bundle();
        b.putString("adid", adid);
        b.putString("ad_source", "");
        b.putInt("ad_type", ad);
        b.putString("med_source", medSource);
        b.putString("ad_type_alias", adName);
        b.putInt("reload",reloadNum);
        if (scene != -1){
            b.putInt("scene",scene);
            b.putString("scene_alias",sceneName);
        }
        b.putInt("code", code);
        b.putString("err_msg", err_msg);
        addGamePoint(b,gamePoint);
        AppLogger.LogEvent("adShowFailed", b);
    }

    /**
     * The only show-side event that stores a caller-supplied ad source; reloadNum goes into the
     * bundle but is left out of the debug line.
     */
    public static void showSuccessEvent(String adid, String adSource, String medSource, int ad,String adName,int scene,String sceneName,int reloadNum,String gamePoint) {
        LogUtils.d("AdEvent.showSuccessEvent,codeId="+adid+",medSource="+medSource+",ad="+ad+",adName="+adName+",scene="+scene+",sceneName="+sceneName+",gamePoint="+gamePoint);
        Bundle b = new Bundle();
        b.putString("adid", adid);
        b.putString("ad_source", adSource);
        b.putInt("ad_type", ad);
        b.putString("med_source", medSource);
        b.putString("ad_type_alias", adName);
        b.putInt("reload",reloadNum);
        if (scene != -1){
            b.putInt("scene",scene);
            b.putString("scene_alias",sceneName);
        }
        addGamePoint(b,gamePoint);
        AppLogger.LogEvent("adShow", b);
    }

    /**
     * Carries no reload count and no game-point keys.
     */
    public static void clickEvent(String adid, String medSource, int ad, String adName,int scene,String sceneName) {
        LogUtils.d("AdEvent.clickEvent,codeId="+adid+",medSource="+medSource+",ad="+ad+",adName="+adName+",scene="+scene+",sceneName="+sceneName);
        Bundle b = new Bundle();
        b.putString("adid", adid);
        b.putString("ad_source", "");
        b.putInt("ad_type", ad);
        b.putString("med_source", medSource);
        b.putString("ad_type_alias", adName);
        if (scene != -1){
            b.putInt("scene",scene);
            b.putString("scene_alias",sceneName);
        }
        AppLogger.LogEvent("adClick", b);
    }

    /**
     * Reached from AdManager.trackAdRevenue, which forwards its arguments unchanged.
     */
    public static void revenueEvent(String adid, String medSource, int ad, String adName,int scene,String sceneName,double value, String currency, String adSource, String gamePoint) {
        LogUtils.d("AdEvent.revenueEvent,codeId="+adid+",medSource="+medSource+",ad="+ad+",adName="+adName+",scene="+scene+",sceneName="+sceneName+",revenue="+value+",currency="+currency+",adSource="+adSource);
        Bundle b = new Bundle();
        b.putString("adid", adid);
        // An adSource shorter than two characters (null, empty or a single character) is replaced
        // by an empty string.
        b.putString("ad_source", (adSource != null && adSource.length() > 1)?adSource:"");
        b.putInt("ad_type", ad);
        b.putString("ad_type_alias", adName);
        b.putString("med_source", medSource);
        if (scene != -1){
            b.putInt("scene",scene);
            b.putString("scene_alias",sceneName);
        }
        addGamePoint(b,gamePoint);
        // revenue is stored as a double in whatever unit the caller passes; no conversion happens
        // here.
        b.putDouble("revenue", value);
        b.putString("currency", currency);
        AppLogger.LogEvent("adRevenue", b);
    }

    /**
     * Logs adRequest with the game-point keys but without a reload count.
     */
    public static void showadRequestEvent(String adid, String medSource, int ad,String adName,int scene ,String sceneName ,String gamePoint) {
        LogUtils.d("AdEvent.showadRequestEvent,codeId="+adid+",medSource="+medSource+",ad="+ad+",adName="+adName+",scene="+scene+",sceneName="+sceneName+",gamePoint="+gamePoint);
        Bundle b = new Bundle();
        b.putString("adid", adid);
        b.putString("ad_source", "");
        b.putInt("ad_type", ad);
        b.putString("med_source", medSource);
        b.putString("ad_type_alias", adName);
        if (scene != -1){
            b.putInt("scene",scene);
            b.putString("scene_alias",sceneName);
        }
        addGamePoint(b,gamePoint);
        AppLogger.LogEvent("adRequest", b);
    }

    /**
     * Each payment bundle stores its arguments under keys named after the parameters; code and
     * err_msg are the only keys shared with the ad events.
     */
    public static void paymentInitBilling(float price, int comboid, String combo_name, String product_id,int plat,String plat_alias,int code, String err_msg,String other_data) {
        LogUtils.d("AdEvent.paymentInitBilling,price="+price+",comboid="+comboid+",combo_name="+combo_name+",product_id="+product_id+",plat="+plat+",plat_alias="+plat_alias+",code="+code+",err_msg="+err_msg+",other_data="+other_data);
        Bundle b = new Bundle();
        b.putFloat("price", price);
        b.putInt("comboid", comboid);
        b.putString("combo_name", combo_name);
        b.putString("product_id", product_id);
        b.putDouble("plat", plat);
        b.putString("plat_alias", plat_alias);
        b.putInt("code", code);
        b.putString("err_msg", err_msg);
        b.putString("other_data", other_data);
        AppLogger.LogEvent("paymentInitBilling", b);

    }

    /**
     * amount is stored as a float and test as a boolean; the event name is paymentComplete.
     */
    public static void payCompleteEvent(String croid, int comboid, String combo_name, String product_id, String order_id, int plat, String plat_alias, float amount,boolean test, int code, String err_msg,
                                        String other_data) {
        LogUtils.d("AdEvent.payCompleteEvent,croid="+croid+",comboid="+comboid+",combo_name="+combo_name+",product_id="+product_id+",order_id="+order_id+",plat="+plat
                +",plat_alias="+plat_alias+",amount="+amount+",isTest="+test+",code="+code+",err_msg="+err_msg+",other_data="+other_data);
        Bundle b = new Bundle();
        b.putString("croid", croid);
        b.putInt("comboid", comboid);
        b.putString("combo_name", combo_name);
        b.putString("product_id", product_id);
        b.putString("order_id", order_id);
        b.putDouble("plat", plat);
        b.putString("plat_alias", plat_alias);
        b.putFloat("amount", amount);
        b.putBoolean("test", test);
        b.putInt("code", code);
        b.putString("err_msg", err_msg);
        b.putString("other_data", other_data);
        AppLogger.LogEvent("paymentComplete", b);
    }

    /**
     * Passes plat_data and the two extra strings through unchanged, alongside the order id and
     * result code.
     */
    public static void paymentVerify(int comboid, String product_id, String plat_data, String extra_data, String extra_data2, String order_id, int code, String err_msg) {
        LogUtils.d("AdEvent.paymentVerify,,comboid="+comboid+",product_id="+product_id+",plat_data="+plat_data+",extra_data="+extra_data+",extra_data2="+extra_data2+",order_id="+order_id+",code="+code+",err_msg="+err_msg);
        Bundle b = new Bundle();
        b.putInt("comboid", comboid);
        b.putString("product_id", product_id);
        b.putString("plat_data", plat_data);
        b.putString("extra_data", extra_data);
        b.putString("extra_data2", extra_data2);
        b.putString("order_id", order_id);
        b.putInt("code", code);
        b.putString("err_msg", err_msg);
        AppLogger.LogEvent("paymentVerify", b);
    }

    /**
     * Uses the same paymentComplete event name as payCompleteEvent but carries only croid, code
     * and err_msg, so the two differ only by which keys the bundle holds.
     */
    public static void paymentPendingResult(String croid, int code, String err_msg) {
        LogUtils.d("AdEvent.paymentPendingResult,croid="+croid+",code="+code+",err_msg="+err_msg);
        Bundle b = new Bundle();
        b.putString("croid", croid);
        b.putInt("code", code);
        b.putString("err_msg", err_msg);
        AppLogger.LogEvent("paymentComplete", b);
    }

    public static void paymentBillingCallback(int comboid, String product_id, String order_id, int code, String err_msg ) {
        LogUtils.d("AdEvent.paymentBillingCallback,"+",comboid="+comboid+",product_id="+product_id+",order_id="+order_id+",code="+code+",err_msg="+err_msg);
        Bundle b = new Bundle();
        b.putInt("comboid", comboid);
        b.putString("product_id", product_id);
        b.putString("order_id", order_id);
        b.putInt("code", code);
        b.putString("err_msg", err_msg);
        AppLogger.LogEvent("paymentBillingCallback", b);
    }

    /**
     * The purchase token is stored under order_id, both in the bundle and in the debug line.
     */
    public static void paymentProductConsume(int comboid, String product_id, String purchase_token, int code, String err_msg) {
        LogUtils.d("AdEvent.paymentProductConsume,"+",comboid="+comboid+",product_id="+product_id+",order_id="+purchase_token+",code="+code+",err_msg="+err_msg);
        Bundle b = new Bundle();
        b.putInt("comboid", comboid);
        b.putString("product_id", product_id);
        b.putString("order_id", purchase_token);
        b.putInt("code", code);
        b.putString("err_msg", err_msg);
        AppLogger.LogEvent("paymentProductConsume", b);
    }

    /**
     * product_ids is a single string, passed through as it is.
     */
    public static void paymentProductRequest(String product_ids, int code, String err_msg) {
        LogUtils.d("AdEvent.paymentProductRequest,product_ids="+product_ids+",code="+code+",err_msg="+err_msg);
        Bundle b = new Bundle();
        b.putString("product_ids", product_ids);
        b.putInt("code", code);
        b.putString("err_msg", err_msg);
        AppLogger.LogEvent("paymentProductRequest", b);
    }
}
