/*
 * Static bridge between the game layer and the ad, payment, analytics and sharing helpers. Show
 * calls are throttled per action, log an ad request event through AdEvent, and then post the
 * matching helper call to the UI thread. The helpers report back through the After methods, which
 * turn each outcome into a "success"/"fail" or value string and pass it to the shared platform
 * callback, tagged with the method's name. Payment calls go to IapPaySDK, with those After methods
 * as its callbacks. The per-action timestamp array used for throttling is the mutable state the
 * calls share.
 */
package com.torvotia.general.ad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torvotia.general.IPlatfrom;
import com.torvotia.general.Platform;
import com.torvotia.general.lifecycle.ActivityLifecycleTracker;
import com.torvotia.general.track.DeepLinkSDK;
import com.torvotia.general.track.GooglePlaySDK;
import com.torvotia.general.track.IapPaySDK;
import com.torvotia.general.utils.AppLogger;
import com.torvotia.general.utils.AppUtils;
import com.torvotia.general.utils.Config;
import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.NetCheckUtil;
import com.torvotia.general.utils.ShareUtils;
import com.torvotia.general.utils.ThreadUtils;
import com.torvotia.general.utils.Utils;
import com.torvotia.general.utils.VibrateUtils;

public class AdSDK {
    private static final String TAG = "AdSDK.";

    /**
     * Single shared instance: every After method sends its result out through this callback, and
     * the first argument is always the method's own name, so the receiver can tell the results
     * apart.
     */
    private final static IPlatfrom platform = new Platform();

    public static final String TIPS_RV_ERROR = "Rewards are not ready, please try it later.";
    /**
     * Result codes from IapPaySDK are only compared with iSuccess, so any other code is treated as
     * a failure.
     */
    private static final int iSuccess = 0;
    private static final int iFail = 1;
    private static final int iError = 2;

    //ad时间
    private static int firstTime = 0;
    private static boolean isFirstUp = true;
    private static int interTime = 0;
    private static int nextTime = 0;

    //time
    private static int firstTime2 = 0;
    private static boolean isFirstUp2 = true;
    private static int interTime2 = 0;
    private static int nextTime2 = 0;

    //频繁点击间隔时间
    private static int frequentlyTime = 100;
    /**
     * Time in milliseconds of the last request per action: slot 0 is the banner, 1 the
     * interstitial and 2 the video. A second request less than frequentlyTime (100 ms) after the
     * previous one is dropped.
     */
    private static long[] beforeTimes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * On success the order id is forwarded, and on failure an empty string is sent instead, so the
     * receiver tells the outcome apart by emptiness.
     */
    public static void AfterCheckPayOrder(int code, String orderId) {
        LogUtils.d(TAG + "AfterCheckPayOrder,code=" + code + ",orderId=" + orderId);
        if (code == iSuccess) {
            platform.callback("AfterCheckPayOrder", orderId);
        } else {
            platform.callback("AfterCheckPayOrder", "");
        }
    }

    public static void AfterCheckSubscribeState(int code, String msg) {
        LogUtils.d(TAG + "AfterCheckSubscribeState,code=" + code + ",msg=" + msg);
        if (code == iSuccess) {
            platform.callback("AfterCheckSubscribeState", "success");
        } else {
            platform.callback("AfterCheckSubscribeState", "fail");
        }
    }

    public static void AfterFetchConfig() {
        LogUtils.d(TAG + "AfterFetchConfig");
        platform.callback("AfterFetchConfig", "success");
    }

    public static void AfterGooglePlayAssess(boolean b) {
        LogUtils.d(TAG + "AfterGooglePlayAssess");
        if (b) {
            platform.callback("AfterGooglePlayAssess", "success");
        } else {
            platform.callback("AfterGooglePlayAssess", "fail");
        }
    }

    /**
     * Unlike the other result methods, the order id is sent alongside the status on both outcomes.
     */
    public static void AfterPay(int code, String orderId) {
        LogUtils.d(TAG + "AfterPay,code=" + code + ",OrderId=" + orderId);
        if (code == iSuccess) {
            platform.callback("AfterPay", "success", orderId);
        } else {
            platform.callback("AfterPay", "fail", orderId);
        }
    }

    public static void AfterPlayInterstitial(boolean b) {
        LogUtils.d(TAG + "AfterPlayInterstitial： " + b);
        if (b) {
            platform.callback("AfterPlayInterstitial", "success");
        } else {
            platform.callback("AfterPlayInterstitial", "fail");
        }
    }

    //启动图逻辑
    public static void AfterPlaySplash(boolean b) {
        LogUtils.d(TAG + "AfterPlaySplash： " + b);
        if (b) {
            platform.callback("AfterPlaySplash", "success");
        } else {
            platform.callback("AfterPlaySplash", "fail");
        }
    }

    /**
     * On failure the player sees the "not ready" toast before the failure is reported.
     */
    public static void AfterPlayVideo(boolean b) {
        LogUtils.d(TAG + "AfterPlayVideo");
        if (b) {
            platform.callback("AfterPlayVideo", "success");
        } else {
            showToast(TIPS_RV_ERROR);
            platform.callback("AfterPlayVideo", "fail");
        }
    }

    /**
     * Sends the price string on success, or an empty string on failure.
     */
    public static void AftergetPayPrice(int code, String price) {
        LogUtils.d(TAG + "AftergetPayPrice,code=" + code + ",price=" + price);
        if (code == iSuccess) {
            platform.callback("AftergetPayPrice", price);
        } else {
            platform.callback("AftergetPayPrice", "");
        }
    }

    public static void CloseBanner() {
        LogUtils.d(TAG + "CloseBanner");
        ThreadUtils.runOnUiThread(BannerAdHelper::closeAd);
    }

    public static void FetchConfig() {
        LogUtils.d(TAG + "FetchConfig");
        // Success is reported right away, on the calling thread, before this method returns.
        AfterFetchConfig();
    }

    public static boolean GetConnectNet() {
        LogUtils.d(TAG + "GetConnectNet");
        // Delegates with showDialog false, so this form never shows the network dialog.
        boolean ret = GetConnectNet(false);
        LogUtils.d(TAG + "GetConnectNet,back=" + ret);
        return ret;
    }

    public static String GetOnlineValue(String key) {
        LogUtils.d(TAG + "GetOnlineValue: " + key);
        return Config.getInstance().fetch(key);
    }

    public static String GetOpenAppointLevel() {
        LogUtils.d(TAG + "GetOpenAppointLevel");
        // The level to open comes from the deep link URL that DeepLinkSDK holds.
        String ret = DeepLinkSDK.getUrl();
        LogUtils.d(TAG + "GetOpenAppointLevel,back=" + ret);
        return ret;
    }

    public static String GetPhoneLanguage() {
        LogUtils.d(TAG + "GetPhoneLanguage");
        String lan = AppUtils.getLanguage();
        LogUtils.d(TAG + "GetPhoneLanguage,back=" + lan);
        return lan;
    }

    public static void LogEvent(String s) {
        LogUtils.d(TAG + "LogEvent: " + s);
        // Logging is posted to the UI thread, so this returns before the event is recorded, and
        // the event carries action id 0.
        ThreadUtils.runOnUiThread(() -> logEventHelper(s));
    }

    static void logEventHelper(String s) {
        AppLogger.LogEvent(s, 0);
    }

    /**
     * The vibrator helper is initialised on every call before it vibrates.
     */
    public static void PhoneShake(int strength, int milliseconds) {
        LogUtils.d(TAG + "PhoneShake:strong= " + strength + ",milliseconds=" + milliseconds);
        ThreadUtils.runOnUiThread(() -> {
            VibrateUtils.getInstance().init(Utils.getContext());
            VibrateUtils.getInstance().Vibrate(strength, milliseconds);
        });
    }

    public static void SetConfigVersion(String s) {
        LogUtils.d(TAG + "SetConfigVersion: " + s);
        ThreadUtils.runOnUiThread(() -> setFirebaseConfigVersion(s));
    }

    static void setFirebaseConfigVersion(String s) {
        // Stored as a Firebase user property, so events logged afterwards carry the config
        // version.
        FirebaseAnalytics.getInstance(Utils.getContext()).setUserProperty("configVersion", s);
    }

    public static void ShowBanner() {
        LogUtils.d(TAG + "ShowBanner");

        // A throttled call returns silently: no request event is logged and no After callback ever
        // fires.
        if (isTooFrequently("ShowBanner")) return;

        // The request event is logged before the helper runs, so it is counted even when no ad is
        // ready to show.
        AdEvent.showadRequestEvent("", com.torvotia.general.AdSDK.getMedSource(), AdEvent.adTypeBanner, AdEvent.adTypeNameBanner, 0, "", "");
        ThreadUtils.runOnUiThread(BannerAdHelper::showAd);
    }

    public static void ShowFeedNative(String displayName, String sceneID, String folder) {
        ShowFeedNative(displayName, sceneID, folder, "");
    }

    public static void ShowInterstitial(String s) {
        ShowInterstitial(s, null);
    }

    public static void ShowNative() {
        ShowNative("");
    }

    public static void ShowPay(String id, String orderId) {
        LogUtils.d(TAG + "showPay,goodsId=" + id + ",OrderId=" + orderId);
        // The purchase outcome comes back through AfterPay.
        IapPaySDK.getInstance().pay(id, orderId, AdSDK::AfterPay);
    }

    public static void ShowVideo() {
        ShowVideo(null);
    }

    public static void ShowVideoUntilTimeout() {
        // Uses the same "ShowVideo" slot as ShowVideo, so the 100 ms throttle applies across both
        // entry points. No gameSpot is passed to the helper.
        if (isTooFrequently("ShowVideo")) return;

        AdEvent.showadRequestEvent("", com.torvotia.general.AdSDK.getMedSource(), AdEvent.adTypeRewardedVideo, AdEvent.adTypeNameRewardedVideo, 0, "", "");
        ThreadUtils.runOnUiThread(() -> RewardVideoAdHelper.showAdUntilTimeout(AdSDK::AfterPlayVideo));
    }

    public static void checkPayOrder() {
        LogUtils.d(TAG + "checkPayOrder");
        IapPaySDK.getInstance().checkPayOrder(AdSDK::AfterCheckPayOrder);
    }

    public static void checkSubscribeState() {
        LogUtils.d(TAG + "checkSubscribeState");
        IapPaySDK.getInstance().checkSubscribeState(AdSDK::AfterCheckSubscribeState);
    }

    public static void getPayPrice(String id, String msg) {
        LogUtils.d(TAG + "getPayPrice,id=" + id);
        IapPaySDK.getInstance().getPrice(id, msg, AdSDK::AftergetPayPrice);
    }

    public static boolean getVideoReady() {
        // The ready queries only read helper state and never start a load.
        boolean b = RewardVideoAdHelper.getReady();
        LogUtils.d(TAG + "getVideoReady=" + b);
        return b;
    }

    public static boolean isBannerReady() {
        boolean b = BannerAdHelper.getReady();
        LogUtils.d(TAG + "isBannerReady=" + b);
        return b;
    }

    public static boolean isFeedNativeReady() {
        boolean b = FeedAdHelper.getReady();
        LogUtils.d(TAG + "isFeedNativeReady=" + b);
        return b;
    }

    public static boolean isInterstitialReady() {
        boolean b = InterstitialAdHelper.getReady();
        LogUtils.d(TAG + "isInterstitialReady=" + b);
        return b;
    }

    public static boolean isNativeReady() {
        boolean b = NativeAdHelper.getReady();
        LogUtils.d(TAG + "isNativeReady=" + b);
        return b;
    }

    /**
     * Example: calls at 1000 ms and 1050 ms give a gap of 50, below 100, so the second is dropped.
     * The stored time is updated even for dropped calls, so repeated calls 60 ms apart keep being
     * dropped. Actions other than the three listed leave beforeTime at 0, so the gap is the full
     * epoch time and they are never throttled.
     */
    private static boolean isTooFrequently(String action) {
        long nowtime = System.currentTimeMillis();
        long beforeTime = 0;

        if (action.equals("ShowBanner")) {
            beforeTime = beforeTimes[0];
            beforeTimes[0] = nowtime;
        } else if (action.equals("ShowInterstitial")) {
            beforeTime = beforeTimes[1];
            beforeTimes[1] = nowtime;
        } else if (action.equals("ShowVideo")) {
            beforeTime = beforeTimes[2];
            beforeTimes[2] = nowtime;
        }

        long time = nowtime - beforeTime;
        LogUtils.d(TAG + "nowTime=" + nowtime + ",beforeTime=" + beforeTime + ",time=" + time);
        // The check is strictly less than, so a gap of exactly 100 ms passes.
        if (time < frequentlyTime) {
            LogUtils.d(TAG + action + " is too frequently");
            return true;
        } else {
            return false;
        }
    }

    public static boolean isVideoLoaded() {
        boolean b = RewardVideoAdHelper.isAdLoaded();
        LogUtils.d(TAG + "isVideoLoaded: " + b);

        // When no video is loaded, the player is told to retry and a load starts on the foreground
        // activity if one exists. The method still returns false, so the caller has to ask again
        // later.
        if (!b) {
            showToast(TIPS_RV_ERROR);
            Activity activity = ActivityLifecycleTracker.getCurrentActivity();
            if (activity != null)
                RewardVideoAdHelper.loadAd(activity);
        }
        return b;
    }

    public static void saveBitmap(byte[] data) {
        // The save and share overloads all hand the application context to ShareUtils with the
        // given data, bitmap or name.
        ShareUtils.saveBitmap(Utils.getContext(), data);
    }

    public static void saveBitmap(Bitmap bitmap) {
        ShareUtils.saveBitmap(Utils.getContext(), bitmap);
    }

    public static void saveBitmap(String name) {
        ShareUtils.saveBitmap(Utils.getContext(), name);
    }

    public static void shareBitmap(byte[] data, String msg) {
        ShareUtils.shareBitmap(Utils.getContext(), data, msg);
    }

    public static void shareBitmap(Bitmap bitmap, String msg) {
        ShareUtils.shareBitmap(Utils.getContext(), bitmap, msg);
    }

    public static void shareBitmap(String name, String msg) {
        ShareUtils.shareBitmap(Utils.getContext(), name, msg);
    }

    public static void showGooglePlayAssess() {
        LogUtils.d(TAG + "showGooglePlayAssess");
        ThreadUtils.runOnUiThread(() -> GooglePlaySDK.showGooglePlayAssess(AdSDK::AfterGooglePlayAssess));
    }

    public static void showSplash() {
        LogUtils.d(TAG + "showSplash");

        // Not throttled. AppOpenManager calls this each time the app returns to the foreground.
        AdEvent.showadRequestEvent("", com.torvotia.general.AdSDK.getMedSource(), AdEvent.adTypeOpen, AdEvent.adTypeNameOpen, 0, "", "");
        ThreadUtils.runOnUiThread(() -> SplashAdHelper.showAd(AdSDK::AfterPlaySplash));
    }

    public static void showToast(String msg) {
        LogUtils.d(TAG + "showToast,msg=" + msg);
        // Uses the application context, so a toast needs no activity in front.
        ThreadUtils.runOnUiThread(() -> showToastHelper(msg));
    }

    static void showToastHelper(String msg) {
        // Shown for the long duration.
        Toast.makeText(Utils.getContext(), msg, Toast.LENGTH_LONG).show();
    }

    public static void ShowFeedNative(String displayName, String sceneID, String folder, String gameSpot) {
        LogUtils.d(TAG + "ShowFeedNative,position=" + displayName + ",type=" + sceneID + ",folder=" + folder + ",gameSpot=" + gameSpot);

        // "ShowFeedNative" is not one of the tracked actions in isTooFrequently, so this check
        // never drops a call.
        if (isTooFrequently("ShowFeedNative")) return;

        AdEvent.showadRequestEvent("", com.torvotia.general.AdSDK.getMedSource(), AdEvent.adTypeFeed, AdEvent.adTypeNameFeed, 0, "", gameSpot);
        ThreadUtils.runOnUiThread(() -> FeedAdHelper.showAd(displayName, sceneID, folder, "1", gameSpot));
    }

    public static void ShowInterstitial(String displayName, String gameSpot) {
        // A null or empty displayName is logged and shown as "normal".
        LogUtils.d(TAG + "ShowInterstitial: " + (TextUtils.isEmpty(displayName) ? "normal" : displayName) + ",gameSpot=" + gameSpot);

        if (isTooFrequently("ShowInterstitial")) return;

        AdEvent.showadRequestEvent("", com.torvotia.general.AdSDK.getMedSource(), AdEvent.adTypeInterstitial, AdEvent.adTypeNameInterstitial, 0, "", gameSpot);
        // The default is applied once and captured by the delayed task, which calls the helper 200
        // ms later on the UI thread.
        String finalDisplayName = TextUtils.isEmpty(displayName) ? "normal" : displayName;

        //延迟200毫秒
        ThreadUtils.runOnUiThreadDelayed(() -> InterstitialAdHelper.showAd(finalDisplayName, gameSpot, AdSDK::AfterPlayInterstitial), 200);
    }

    public static void ShowNative(String gameSpot) {
        LogUtils.d(TAG + "ShowNative,gameSpot=" + gameSpot);

        // "ShowNative" is not a tracked action either, so this check never drops a call.
        if (isTooFrequently("ShowNative")) return;

        AdEvent.showadRequestEvent("", com.torvotia.general.AdSDK.getMedSource(), AdEvent.adTypeNative, AdEvent.adTypeNameNative, 0, "", gameSpot);
        ThreadUtils.runOnUiThread(() -> showNativeHelper(gameSpot));
    }

    static void showNativeHelper(String gameSpot) {
        NativeAdHelper.showAd(gameSpot);
    }

    public static void ShowVideo(String gameSpot) {
        LogUtils.d(TAG + "ShowVideo,gameSpot=" + gameSpot);

        // Shares slot 2 with ShowVideoUntilTimeout. The result reaches AfterPlayVideo through
        // showVideoHelper.
        if (isTooFrequently("ShowVideo")) return;

        AdEvent.showadRequestEvent("", com.torvotia.general.AdSDK.getMedSource(), AdEvent.adTypeRewardedVideo, AdEvent.adTypeNameRewardedVideo, 0, "", gameSpot);
        ThreadUtils.runOnUiThread(() -> showVideoHelper(gameSpot));
    }

    static void showVideoHelper(String gameSpot) {
        RewardVideoAdHelper.showAd(gameSpot, AdSDK::AfterPlayVideo);
    }

    /**
     * checkNet receives null. The tips dialog appears only when showDialog is true and there is no
     * connection.
     */
    public static boolean GetConnectNet(boolean showDialog) {
        LogUtils.d(TAG + "GetConnectNet," + showDialog);
        boolean ret = NetCheckUtil.checkNet(null);
        // The dialog is only posted to the UI thread, so the result is returned without waiting
        // for it.
        if (showDialog && !ret) ThreadUtils.runOnUiThread(NetCheckUtil::showNetTipsDialog);
        LogUtils.d(TAG + "GetConnectNet,back=" + ret);
        return ret;
    }

    public static void LogEvent(String event, String json) {
        LogUtils.d(TAG + "LogEvent:name=" + event + ",param=" + json);
        // Same as the four-argument form, with action id 0.
        ThreadUtils.runOnUiThread(() -> AppLogger.LogEvent(event, json, 0));
    }

    public static void LogEvent(String event, String json, int actionId) {
        LogUtils.d(TAG + "LogEvent:name=" + event + ",param=" + json + ",type=" + actionId);
        ThreadUtils.runOnUiThread(() -> AppLogger.LogEvent(event, json, actionId));
    }

    public static void LogEvent(String event, int actionId) {
        LogUtils.d(TAG + "LogEvent: " + event + ",type=" + actionId);
        ThreadUtils.runOnUiThread(() -> logEventWithCodeHelper(event, actionId));
    }

    static void logEventWithCodeHelper(String event, int actionId) {
        AppLogger.LogEvent(event, actionId);
    }

    public static void LogEvent(String event, String key, String value, int actionId) {
        LogUtils.d(TAG + "LogEvent:name=" + event + ",key=" + key + ",value=" + value + ",type=" + actionId);
        ThreadUtils.runOnUiThread(() -> AppLogger.LogEvent(event, key, value, actionId));
    }

    public static void ShowBanner(String displayName) {
        ShowBanner(displayName, "");
    }

    public static void ShowBanner(String displayName, String gameSpot) {
        LogUtils.d(TAG + "ShowBanner " + displayName + ",gameSpot=" + gameSpot);
        // Unlike the no-argument ShowBanner, this form is not throttled.
        AdEvent.showadRequestEvent("", com.torvotia.general.AdSDK.getMedSource(), AdEvent.adTypeBanner, AdEvent.adTypeNameBanner, 0, "", gameSpot);
        ThreadUtils.runOnUiThread(() -> BannerAdHelper.showAd(displayName, gameSpot));
    }

    /**
     * When para is true, data must be non-null. With data "CD:30", splitting on ':' gives
     * ["CD","30"] and sets the interstitial cooldown to 30. Text that is not a number after the
     * colon makes parseInt throw, so the interstitial is not shown.
     */
    public static void ShowInterstitial(String displayName, boolean para, String data) {
        LogUtils.d(TAG + "ShowInterstitial: para=" + para);

        if (para) {
            if (data.contains("CD:")) {
                String strinfo[] = data.split(":");
                String cd = strinfo[1];
                LogUtils.d(TAG + "cd=" + cd);
                AdManager.interDefaultCdTime = Integer.parseInt(cd);
            }
        }

        // This goes through the one-argument form, so the interstitial gets a null gameSpot.
        ShowInterstitial(displayName);
    }
}
