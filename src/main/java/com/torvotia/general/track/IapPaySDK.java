/*
 * Wraps an IapLifecycle billing helper in one app-wide object that queries one-time products and
 * purchases, starts purchases and turns the helper's callbacks into AdBackListener results and
 * payment events. init must run first: it creates mIapLifecycle, sets the shared billing config
 * and registers the consume, verify and result listeners. pay stores the goods and order ids and
 * starts the purchase. The verify callback then overwrites those ids from the purchase's extra
 * data. The final result callback reports success or failure, with mOrderId, to the listener saved
 * by the latest pay.
 */
package com.torvotia.general.track;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import app.state.FlagHolder;

import app.billing.PurchaseQueryListener;
import app.billing.SkuQueryListener;
import app.billing.ConsumeListener;
import billing.IapConfig;
import app.billing.IapListener;
import app.billing.PurchaseListener;
import app.billing.VerifyListener;

import holder.BillingHolder;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.common.util.CollectionUtils;
import com.torvotia.general.Constants;
import com.torvotia.general.ad.AdBackListener;
import com.torvotia.general.ad.AdLogHelper;
import com.torvotia.general.ad.AppOpenManager;
import com.torvotia.general.lifecycle.ActivityLifecycleTracker;
import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.ThreadUtils;
import com.lambda.common.iap.core.IapLifecycle;
import com.lambda.common.iap.google.BillingClientLifecycle;

import app.events.EventTracker;

import app.stats.DeviceInfo;
import app.stats.PrefsStore;
import app.stats.TelephonyInfo;

import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Per-purchase state lives in instance fields shared by every callback, so only one purchase is
 * tracked at a time; a second pay before the first ends overwrites the ids and the listener.
 */
public class IapPaySDK {
    private static final String TAG = "IapPaySDK.";
    private static IapPaySDK instance;
    private AdBackListener mPayListener;
    public IapLifecycle mIapLifecycle;
    /**
     * Codes passed as the first argument to AdBackListener.onBack.
     */
    private static final int iSuccess = 0;
    private static final int iFail = 1;
    private static final int iError = 2;
    /**
     * Goods id, app order id and store order id of the current purchase; pay sets the first two,
     * onVerifyResult sets all three, and the consume, verify and result events read them.
     */
    public String mGoodsId = "";
    public String mOrderId = "";
    public String mGPOrderId = "";
    private Activity mContext;
    /**
     * Accumulator for checkPayOrder, shared across its calls.
     */
    private String checkPayOrderBack;
    /**
     * Code and message from the latest transaction-state or verify callback.
     */
    public int mCode = 0;
    public String mErrorMsg = "";
    /**
     * Static guard so init's setup runs once per process even if init is called again.
     */
    private static final AtomicBoolean isInit = new AtomicBoolean();
    /**
     * Product details from the last successful getPrice; null until then, which makes reportPrice
     * wait.
     */
    private List<ProductDetails> mPriceList;

    /**
     * While true, pay first starts a price query.
     */
    public boolean isGetPriceFirst = true;

    private static final String payTips = "Oops, we're not ready yet! \nPlease try again later";


    private IapPaySDK() {
    }

    public static IapPaySDK getInstance() {
        if (instance == null) {
            instance = new IapPaySDK();
        }
        return instance;
    }

    /**
     * Results go to the given listener. Success carries account ids joined by "&", for example
     * "a&b". Failure carries the response code as text.
     */
    public void checkPayOrder(AdBackListener adBackListener) {
        // Reset so ids from an earlier call are not appended; with no purchases it stays null and
        // the failure path runs, e.g. response code 0 is reported as the text "0".
        checkPayOrderBack = null;
        // Query existing in-app purchases
        mIapLifecycle.queryPurchase(BillingClient.ProductType.INAPP,
                new PurchaseQueryListener() {
                    @Override
                    public void onPurchaseQueryResult(int responseCode, @Nullable String errorMsg, @NonNull List<? extends Purchase> list) {
                        LogUtils.d(TAG + "onPurchaseQueryResult" + ",code=" + responseCode + ",msg=" + errorMsg + ",purchases=" + list.toString());
                        if (list.size() > 0) {
                            for (Purchase pur : list) {
                                if (checkPayOrderBack == null) {
                                    checkPayOrderBack = pur.getAccountIdentifiers().getObfuscatedAccountId();
                                } else {
                                    checkPayOrderBack += "&" + pur.getAccountIdentifiers().getObfuscatedAccountId();
                                }
                            }
                        }


                        if (checkPayOrderBack == null) {
                            if (adBackListener != null) {
                                adBackListener.onBack(iFail, responseCode + "");
                            }
                        } else {
                            if (adBackListener != null) {
                                adBackListener.onBack(iSuccess, checkPayOrderBack);
                            }
                        }
                    }
                });
    }

    /** Success when a subscription is owned, fail otherwise. */
    public void checkSubscribeState(AdBackListener adBackListener) {
        // The listener is called without a null check, so it must be non-null; errorMsg is passed
        // as the message on both outcomes.
        mIapLifecycle.queryPurchase(BillingClient.ProductType.SUBS,
                (code, errorMsg, list) -> adBackListener.onBack(list.isEmpty() ? iFail : iSuccess, errorMsg));
    }

    /**
     * Looks up one INAPP product. On code 0 it caches the list and reports through reportPrice. On
     * error it clears the cache flag so the next pay() queries again. moneyRechargeData is only
     * passed along.
     */
    public void getPrice(String goodsId, String moneyRechargeData, AdBackListener adBackListener) {
        // Queries a single id as a one-item list, so a success replaces any earlier cached list
        // rather than adding to it.
        mIapLifecycle.querySku(BillingClient.ProductType.INAPP,
                CollectionUtils.listOf(goodsId),
                new SkuQueryListener() {
                    @Override
                    public void onSkuQueryResult(int code, @Nullable String errorMsg, @NonNull List<ProductDetails> list) {
                        LogUtils.d(TAG + "onSkuQueryResult,code=" + code + ",msg=" + errorMsg + ",list=" + list.toString());
                        if (code == BillingClient.BillingResponseCode.OK) {
                            mPriceList = list;
                            // The product request event carries code 0 on success and the real
                            // code and message on failure.
                            com.torvotia.general.ad.AdEvent.paymentProductRequest("", 0, "");
                            reportPrice(goodsId, moneyRechargeData, adBackListener);
                        } else {
                            com.torvotia.general.ad.AdEvent.paymentProductRequest("", code, errorMsg);
                            isGetPriceFirst = true;
                            if (adBackListener != null) {
                                adBackListener.onBack(iFail, errorMsg);
                            }
                        }
                    }
                });

    }

    /**
     * Reports each cached product whose id equals goodsId as "id&formattedPrice", e.g.
     * "gem_10&$0.99"; if no entry matches, the listener is never called.
     */
    public void reportPrice(String goodsId, String moneyRechargeData, AdBackListener adBackListener) {
        // With no cached list yet, it reschedules itself on the UI thread after 1000 ms through
        // reportPriceDeferred, and keeps doing so each second until getPrice stores a list.
        if (mPriceList == null) {
            ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    reportPriceDeferred(goodsId, moneyRechargeData, adBackListener);
                }
            }, 1000);
            return;
        }

        for (int i = 0; i < mPriceList.size(); i++) {
            String productId = mPriceList.get(i).getProductId();

            String price = mPriceList.get(i).getOneTimePurchaseOfferDetails().getFormattedPrice();

            if (productId.equals(goodsId)) {
                String back = productId + "&" + price;
                if (adBackListener != null) {
                    adBackListener.onBack(iSuccess, back);
                }
            }
        }
    }

    /**
     * Lets the delayed Runnable re-enter reportPrice with the same arguments.
     */
    private void reportPriceDeferred(String goodsId, String moneyRechargeData, AdBackListener adBackListener) {
        reportPrice(goodsId, moneyRechargeData, adBackListener);
    }

    /**
     * Keeps the Activity because pay later passes mContext to the purchase and to getPayBase.
     */
    public void init(Activity context) {
        LogUtils.d(TAG + "init");

        // Payment is enabled only when Constants.IS_USE_PAY contains the checked text; otherwise
        // mIapLifecycle is never created here.
        if (!com.torvotia.general.Constants.IS_USE_PAY.contains("ture")) {
            LogUtils.d(TAG + "pay is close");
            return;
        }
        // getAndSet marks init as done before the setup below, so a second call returns even if
        // the first has not finished.
        if (isInit.getAndSet(true)) {
            LogUtils.d(TAG + "is already init");
            return;
        }
        mContext = context;
        // The billing helpers observe the lifecycle owner from AppOpenManager and receive its
        // lifecycle events; BillingClientLifecycle.INSTANCE is added to the same owner below.
        LifecycleOwner owner = AppOpenManager.getLifecycleOwner();
        IapLifecycle lifecycle = new IapLifecycle();
        owner.getLifecycle().addObserver(lifecycle);
        mIapLifecycle = lifecycle;

        // Built on every init, but stored only by whichever caller first flips FlagHolder.flag.
        IapConfig config = new IapConfig(Constants.baseUrl, Constants.baseSecretKey, Collections.emptyList(), null);
        // The shared billing config is only set once
        if (!FlagHolder.flag.getAndSet(true)) {
            BillingHolder.config = config;
        }

        AppOpenManager.getLifecycleOwner().getLifecycle().addObserver(BillingClientLifecycle.INSTANCE);

        // Consume results are reported with the goods and store order ids last set by
        // onVerifyResult, not with ids read from the purchase argument.
        mIapLifecycle.addOnConsumeListener(new ConsumeListener() {
            @Override
            public void onConsumeResult(int responseCode, @Nullable String errorMsg, @Nullable Purchase purchase) {
                LogUtils.d(TAG + "onConsumeResult,code=" + responseCode + ",msg=" + errorMsg + ",purchase=" + purchase);

                com.torvotia.general.ad.AdEvent.paymentProductConsume(0, mGoodsId, mGPOrderId, responseCode, errorMsg);

            }
        });

        mIapLifecycle.addOnTransactionListener(new VerifyListener() {
            @Override
            public void onTransactionStateResult(int responseCode, @Nullable String errorMsg, @Nullable String croId) {
                LogUtils.d(TAG + "onTransactionStateResult" + ",code=" + responseCode + ",msg=" + errorMsg + ",croId=" + croId);

                // Only the code and message are kept here; the ids stay as pay or the last verify
                // left them.
                mCode = responseCode;
                mErrorMsg = errorMsg;

                com.torvotia.general.ad.AdEvent.paymentVerify(0, mGoodsId, "", "", "", mGPOrderId, responseCode, errorMsg);

            }

            @Override
            public void onVerifyResult(int responseCode, @Nullable String errorMsg, @Nullable Purchase purchase, @Nullable String extraData
                    , @Nullable String extraData2) {
                LogUtils.d(TAG + "onVerifyResult" + ",code=" + responseCode + ",msg=" + errorMsg + ",purchase=" + purchase.toString() + ",extraData=" + extraData + ",extraData2=" + extraData2);

                // extraData2 is the extraData built in pay() as "orderId_&_goodsId". For example,
                // "o7_&_gem_10" gives mOrderId "o7" and mGoodsId "gem_10".
                mGPOrderId = purchase.getOrderId();
                // extraData2 must contain "_&_"; without it index 1 is out of range and the split
                // throws.
                mOrderId = extraData2.split("_&_")[0];
                mGoodsId = extraData2.split("_&_")[1];

                mCode = responseCode;
                mErrorMsg = errorMsg;

                com.torvotia.general.ad.AdEvent.paymentVerify(0, mGoodsId, "", extraData, extraData2, mGPOrderId, responseCode, errorMsg);

            }
        });

        mIapLifecycle.addOnIapListener(new IapListener() {
            @Override
            public void onRequest() {
                LogUtils.d(TAG + "onRequest");
            }

            @Override
            public void onIapResult(int code, int errorMsgId, int toastMsgId, @Nullable String croId) {
                LogUtils.d(TAG + "onIapResult" + ",code=" + code + ",titleResId=" + errorMsgId + ",contentResId=" + toastMsgId + ",croId=" + croId +
                        ",mOrderId=" + mOrderId + ",mGoodsId=" + mGoodsId);
                // Only code -123 takes the success path, which reports mOrderId with code 0 to the
                // listener saved by the latest pay.
                if (code == -123) {
                    payCompleteEvent(0, "");
                    if (mPayListener != null) {
                        mPayListener.onBack(iSuccess, mOrderId);
                    }
                } else {
                    // Code 0 becomes -1 so the failure event never carries 0, the value the
                    // success branch sends; e.g. code 0 gives payCompleteEvent(-1, "") and
                    // onBack(1, mOrderId).
                    if (code == 0) {
                        code = -1;
                    }
                    payCompleteEvent(code, "");
                    if (mPayListener != null) {
                        mPayListener.onBack(iFail, mOrderId);
                    }
                }
            }
        });
    }

    /**
     * Shows the toast on the activity that ActivityLifecycleTracker reports as current.
     */
    private static void showToastNow(String info) {
        Toast.makeText(ActivityLifecycleTracker.getCurrentActivity(), info, Toast.LENGTH_LONG).show();
    }

    public static void showToast(final String msg) {
        LogUtils.d(TAG + "showToast,msg=" + msg);
        // Posted to the UI thread because Android toasts are made and shown there, while callers
        // such as billing callbacks may run on other threads.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToastNow(msg);
            }
        });
    }

    public void pay(String moneyRechargeData, String orderId, AdBackListener adBackListener) {
        // The query starts without a listener, and the purchase below does not wait for it.
        if (isGetPriceFirst) {
            LogUtils.d(TAG + "not get price");
            getPrice(moneyRechargeData, BillingClient.ProductType.INAPP, null);
        }
        // Overwritten on each call. Only the latest pay() listener gets verify and result
        // callbacks.
        mPayListener = adBackListener;

        // Stored before purchasing so the result callback can report this order even if verify
        // never runs.
        mGoodsId = moneyRechargeData;
        mOrderId = orderId;

        LogUtils.d(TAG + "mGoodsId=" + mGoodsId + ",mOrderId=" + mOrderId);

        // A failure while building is logged, and the purchase goes ahead with whatever params
        // were filled in.
        JSONObject params = new JSONObject();
        try {
            params.put("sku", moneyRechargeData);
            params.put("user_event_info", getPayBase(mContext, mOrderId).toString());
        } catch (Exception e) {
            LogUtils.d(TAG + "pay params error,e=" + e);
        }

        String data = params.toString();
        // Carried through billing and split back into order id and goods id by onVerifyResult, so
        // orderId must not itself contain "_&_" or the goods id shifts.
        String extraData = orderId + "_&_" + moneyRechargeData;
        AdLogHelper.log(TAG + "pay data=", data);

        // Publishes this helper through BillingHolder before the purchase starts.
        BillingHolder.lifecycle = mIapLifecycle;
        // Buys quantity 1 of the INAPP product, passing the JSON as data, the joined ids as extra
        // data and orderId as a separate argument.
        mIapLifecycle.purchase(mContext,
                moneyRechargeData,
                data,
                extraData,
                1,
                BillingClient.ProductType.INAPP,
                orderId,
                null,
                new PurchaseListener() {
                    @Override
                    public void onPurchaseRequest(int code, @Nullable String errorMsg) {

                        LogUtils.d(TAG + "onPurchaseRequest,code=" + code + ",msg=" + errorMsg);
                        com.torvotia.general.ad.AdEvent.paymentBillingCallback(0, mGoodsId, mGPOrderId, code, errorMsg);

                        // Only the request step shows the retry toast; the purchase result is just
                        // logged and reported as an event.
                        if (code != BillingClient.BillingResponseCode.OK) {
                            showToast(payTips);
                        }
                    }

                    @Override
                    public void onPurchaseResult(int code, @Nullable String errorMsg, @Nullable Purchase purchase, @Nullable String priceRaw) {
                        LogUtils.d(TAG + "onPurchaseResult,code=" + code + ",msg=" + errorMsg + ",purchase=" + purchase + ",price=" + priceRaw);

                        com.torvotia.general.ad.AdEvent.paymentBillingCallback(0, mGoodsId, mGPOrderId, code, errorMsg);

                    }
                });
    }

    private void payCompleteEvent(int nResultVal, String strValue) {
    }

    /**
     * Builds the device and install snapshot sent as user_event_info; each call gets a fresh
     * random rid and the current time in ms as ets.
     */
    private static JSONObject getPayBase(Context context, String orderId) {
        JSONObject params = new JSONObject();
        try {
            params.put("event", "paymentInit");
            params.put("edata", "");
            params.put("game_order_id", orderId);
            params.put("rid", UUID.randomUUID().toString());
            params.put("ets", System.currentTimeMillis());
            params.put("app", context.getPackageName());
            params.put("avc", DeviceInfo.getVersionCode(context));
            params.put("uid", DeviceInfo.getAdvertisingId(context));
            params.put("did", DeviceInfo.getAdvertisingId(context));
            params.put("lang", DeviceInfo.getLocaleName());
            params.put("os", "android");
            params.put("osv", Build.VERSION.RELEASE);
            params.put("mfr", Build.MANUFACTURER);
            params.put("brand", Build.BRAND);
            params.put("model", Build.MODEL);
            // The tracker's stored first install time is used unless it is 0, in which case
            // DeviceInfo supplies it.
            long firstInstallTime = EventTracker.config.firstInstallTime;
            if (firstInstallTime == 0) {
                firstInstallTime = DeviceInfo.getFirstInstallTime(context);
            }
            params.put("fi", firstInstallTime);
            params.put("fe", EventTracker.config.firstEvent);
            params.put("sh", DeviceInfo.pxToDp(DeviceInfo.getScreenHeight(context)));
            params.put("sw", DeviceInfo.pxToDp(DeviceInfo.getScreenWidth(context)));
            params.put("so", DeviceInfo.getOrientation(context));
            params.put("nt", DeviceInfo.getNetworkType(context));
            params.put("cr", TelephonyInfo.getOperatorName(context));
            params.put("mccmnc", TelephonyInfo.getNetworkOperator(context));
            // Saved coordinates, or 0 when none were stored.
            params.put("lat", PrefsStore.prefs.getFloat("Latitude", 0));
            params.put("lon", PrefsStore.prefs.getFloat("Longitude", 0));
            // The offset in ms is cut to whole hours by integer division: +5:30 is 19,800,000 ms
            // and gives 5, and -3:30 gives -3.
            params.put("tzoff", TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60 / 60 / 1000);
            params.put("rf", PrefsStore.getString("referrer", ""));
            params.put("dl", PrefsStore.getString("deeplink", ""));
            params.put("imei", "");
            params.put("andid", DeviceInfo.getAndroidId(context));
            params.put("oaid", "");
        } catch (Exception e) {
            LogUtils.d(TAG + "getPayBase error=" + e);
        }
        // If any put throws, the fields added before it are still returned.
        return params;
    }
}
