/*
 * Turns an event name plus optional parameters (a Bundle, a flat JSON object string or one
 * key/value pair) into a Bundle and hands it to up to three sinks: Firebase Analytics,
 * EventPipeline.add and AdjustSDK.adjustLog. The JSON and key/value overloads build the Bundle and
 * delegate to the Bundle-plus-sinkMode overload. Every path that sends an event ends in a lambda
 * passed to ThreadUtils.runOnUiThread, and that lambda calls one of the three private routing
 * methods. The String constants are event names and parameter keys used with ad and payment
 * events.
 */
package com.torvotia.general.utils;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torvotia.general.track.AdjustSDK;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Single entry point for analytics events. Each event is sent to some combination of Firebase
 * Analytics, EventPipeline.add and AdjustSDK, and the sinkMode argument chooses which.
 */
public class AppLogger {

    //广告数据点
    public static final String AD_EVENT_REQUEST         = "adRequest";              //广告请求时
    public static final String AD_EVENT_LOAD            = "adLoad";                 //广告加载时
    public static final String AD_EVENT_LOAD_FILL       = "adFill";                 //广告填充时
    public static final String AD_EVENT_SHOW            = "adShow";                 //广告展示时
    public static final String AD_EVENT_CLICK           = "adClick";                //广告点击时
    public static final String AD_EVENT_REVENUE         = "adRevenue";              //广告收益时
    public static final String AD_EVENT_LOAD_FAILED     = "adLoadFailed";           //广告加载失败
    public static final String AD_EVENT_SHOW_FAILED     = "adShowFailed";           //广告显示失败


    /**
     * Parameter keys for ad events. AD_PARA_ERR_MSG and AD_PARA_CODE hold the same strings as
     * PAY_PARA_ERR_MSG and PAY_PARA_CODE, so ad and payment events put errors under identical
     * Bundle keys.
     */
    public static final String AD_PARA_AD_SOURCE        = "ad_source";              //广告变现平台
    public static final String AD_PARA_AD_TYPE          = "ad_type";                //广告类型
    public static final String AD_PARA_AD_TYPE_ALLAS    = "ad_type_alias";          //广告类型扩展
    public static final String AD_PARA_SCENE            = "scene";                  //场景
    public static final String AD_PARA_SCENE_ALLAS      = "scene_alias";            //场景扩展
    public static final String AD_PARA_CURRENCY         = "currency";               //货币种类
    public static final String AD_PARA_MED_SOURCE       = "med_source";             //聚合平台
    public static final String AD_PARA_REVENUE          = "revenue";                //广告收益
    public static final String AD_PARA_LOAD_TIME        = "loadTime";               //广告加载时长
    public static final String AD_PARA_START_TIME       = "start_time";             //广告点位1与0点的差值
    public static final String AD_PARA_RELOAD           = "reload";                 //失败重加载次数
    public static final String AD_PARA_ERR_MSG          = "err_msg";
    public static final String AD_PARA_CODE             = "code";
    public static final String AD_PARA_ADID             = "adid";
    public static final String AD_PARA_GAME_POINT       = "game_point";             //当前游戏进度点


    public static final String  AD_MSG_TIMEOUT              = "timeout";                    //超时
    public static final String  AD_MSG_NOT_MATCH            = "notMatch";                   //不满足广告配置
    public static final String  AD_MSG_NOT_OPEN             = "notOpen";                    //广告开关未开
    public static final String  AD_MSG_NO_CACHE             = "noCache";                    //缓存不可用
    public static final String  AD_MSG_OTHER                = "other";                      //其他


    //支付数据点
    public static final String  PAY_EVENT_INIT_BILLING          = "paymentInitBilling";            //SDK初始化-调用方法 (支付)
    public static final String  PAY_EVENT_PRODUCT_CONSUME       = "paymentProductConsume";         //商品消耗-调用方法 (支付)
    public static final String  PAY_EVENT_PRODUCT_REQUEST       = "paymentProductRequest";         //商品请求结果-调用方法 (支付)
    public static final String  PAY_EVENT_COMPLETE              = "paymentComplete";               //支付完成 (支付)
    public static final String  PAY_EVENT_VERIFY                = "paymentVerify";                 //支付结果校验-调用方法 (支付)
    public static final String  PAY_EVENT_BILLING_CALLBACK      = "paymentBillingCallback";        //支付结果校验-回调方法 (支付)

    public static final String  PAY_PARA_PLAT                   = "plat";                   //支付平台-GP支付(支付)
    public static final String  PAY_PARA_PLAT_ALIAS             = "plat_alias";
    public static final String  PAY_PARA_PLAT_DATA              = "plat_data";              //支付平台返回数据(支付)
    public static final String  PAY_PARA_PRODUCT_ID             = "product_id";             //要购买的商品ID(支付)
    public static final String  PAY_PARA_PRODUCT_IDS            = "product_ids";            //要获取详情的商品ID列表(支付)
    public static final String  PAY_PARA_PRICE                  = "price";                  //价格(支付)
    public static final String  PAY_PARA_AMOUNT                 = "amount";                 //支付金额 $12(支付)
    public static final String  PAY_PARA_COMBO_NAME             = "combo_name";             //商品名(支付)
    public static final String  PAY_PARA_ORDER_ID               = "order_id";               //订单ID(支付)
    public static final String  PAY_PARA_CROID                  = "croid";                  //凭据(支付)
    public static final String  PAY_PARA_COMBOID                = "comboid";                //支付的商品id-书城商品ID(支付)
    public static final String  PAY_PARA_TEST                   = "test";                   //Debug 标记(支付)
    public static final String  PAY_PARA_EXTRA_DATA             = "extra_data";             //其他附加参数(支付)
    public static final String  PAY_PARA_EXTRA_DATA2            = "extra_data2";
    public static final String  PAY_PARA_OTHER_DATA             = "other_data";             //其他数据(支付)
    public static final String  PAY_PARA_CODE                   = "code";                   //Code(支付)
    public static final String  PAY_PARA_ERR_MSG                = "err_msg";                //err_msg(支付)


    public static final Boolean isUseNewEvent = true;

    /**
     * Goes through the Bundle overload, so it reaches Firebase and EventPipeline.add but never Adjust.
     */
    public static void LogEvent(String eventId) {
        // Bundle.EMPTY is the platform's shared immutable empty Bundle, so this overload allocates
        // nothing and the same instance reaches both sinks.
        LogEvent(eventId, Bundle.EMPTY);
    }

    /**
     * sinkMode 1 sends to Firebase only, 2 to EventPipeline.add only, 3 to both, and 4 to Adjust only. Any
     * other value, including 0 and negatives, sends to all three.
     */
    private static void logEventToSinkMode(int sinkMode, String eventId) {
        if (sinkMode == 1) {
            // The Firebase instance is looked up on every call through the Context held by Utils,
            // not kept in a field.
            FirebaseAnalytics.getInstance(Utils.getContext()).logEvent(eventId, Bundle.EMPTY);
        }else if (sinkMode == 2) {
            EventPipeline.add(eventId, Bundle.EMPTY);
        }else if (sinkMode == 3) {
            FirebaseAnalytics.getInstance(Utils.getContext()).logEvent(eventId, Bundle.EMPTY);
            EventPipeline.add(eventId, Bundle.EMPTY);
        }else if (sinkMode == 4) {
            // Adjust gets the name-only adjustLog overload here, while Firebase and EventPipeline
            // get Bundle.EMPTY.
            AdjustSDK.adjustLog(eventId);
        }else {
            FirebaseAnalytics.getInstance(Utils.getContext()).logEvent(eventId, Bundle.EMPTY);
            EventPipeline.add(eventId, Bundle.EMPTY);
            AdjustSDK.adjustLog(eventId);
        }
    }

    /**
     * Uses the same table as logEventToSinkMode: 1 is Firebase, 2 is EventPipeline.add, 3 is those
     * two, 4 is Adjust and any other value is all three. Here the caller's Bundle is forwarded to
     * each chosen sink, including through the two-argument adjustLog. Its only caller is the
     * Bundle-plus-sinkMode LogEvent. Example: sinkMode 7 logs params to all three sinks.
     */
    private static void logEventToSinkModeWithBundle(int sinkMode, String eventId, Bundle params) {
        if (sinkMode == 1) {
            FirebaseAnalytics.getInstance(Utils.getContext()).logEvent(eventId, params);
        }else if (sinkMode == 2) {
            EventPipeline.add(eventId, params);
        }else if (sinkMode == 3) {
            FirebaseAnalytics.getInstance(Utils.getContext()).logEvent(eventId, params);
            EventPipeline.add(eventId, params);
        }else if (sinkMode == 4) {
            AdjustSDK.adjustLog(eventId, params);
        }else {
            FirebaseAnalytics.getInstance(Utils.getContext()).logEvent(eventId, params);
            EventPipeline.add(eventId, params);
            AdjustSDK.adjustLog(eventId, params);
        }
    }

    /**
     * Default routing for the overloads without a sinkMode. Only Firebase and EventPipeline.add receive the
     * event, never Adjust.
     */
    private static void logEventToAllSinks(String eventId, Bundle params) {
        // Makes the same two calls, in the same order, as sinkMode 3 in
        // logEventToSinkModeWithBundle.
        FirebaseAnalytics.getInstance(Utils.getContext()).logEvent(eventId, params);
        EventPipeline.add(eventId, params);
    }

    /**
     * Sends an event without parameters, routed by sinkMode. The lambda captures eventId and
     * sinkMode, and the actual dispatch happens inside ThreadUtils.runOnUiThread.
     */
    public static void LogEvent(String eventId, int sinkMode) {
        ThreadUtils.runOnUiThread(() -> logEventToSinkMode(sinkMode, eventId));
    }

    /**
     * The JSON and key/value overloads end here. The lambda captures the Bundle reference, not a
     * copy. If the posted task runs later, changes the caller makes to the Bundle in the meantime
     * reach the sinks.
     */
    public static void LogEvent(String eventId, Bundle bundle, int sinkMode) {
        ThreadUtils.runOnUiThread(() -> logEventToSinkModeWithBundle(sinkMode, eventId, bundle));

    }

    /**
     * Each JSON member is read with getString, which turns non-string values into text:
     * {"level":3,"win":true} becomes level="3" and win="true", and a nested object or array is
     * stored as its JSON text. "{}" still sends the event with an empty Bundle. Any exception,
     * from parsing or from the delegated call, is caught and only logged through LogUtils.d, and a
     * parse failure means no event is sent.
     */
    public static void LogEvent(String eventId, String params, int sinkMode) {

        try {
            Bundle bundle = new Bundle();
            JSONObject jsonObject = new JSONObject(params);
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                // 获得key
                String key = it.next();
                String value = jsonObject.getString(key);
                bundle.putString(key, value);
            }
            LogEvent(eventId, bundle, sinkMode);
        } catch (Exception e) {
            LogUtils.d("LogEvent error,e=" + e);
        }
    }

    /**
     * Builds a one-entry Bundle for a single parameter. For example, LogEvent("adShow",
     * AD_PARA_SCENE, "home", 3) sends adShow with scene="home" to Firebase and EventPipeline.add.
     */
    public static void LogEvent(String eventId, String keyName, String valueName, int sinkMode) {
        Bundle bundle = new Bundle();
        bundle.putString(keyName, valueName);
        LogEvent(eventId, bundle, sinkMode);
    }

    /**
     * Used by LogEvent(eventId) with Bundle.EMPTY. It always targets Firebase and EventPipeline.add on the UI
     * thread.
     */
    public static void LogEvent(String eventId, Bundle params) {
        ThreadUtils.runOnUiThread(() -> logEventToAllSinks(eventId, params));
    }

}
