/*
 * Runs in-app payment flows from launch to completion. It starts a purchase on the billing client
 * or in a web page, stores the purchase under its extra-data key, and sends the encrypted purchase
 * data to a server for verification. It then consumes or acknowledges the purchase and, when
 * asked, polls the server for the transaction state. Results and retry ticks go through a
 * main-looper Handler, so listener callbacks run in handleMessage on the main thread. Shared state
 * is the purchases map, the verifying-token list, the croIds queue used by restore and
 * per-operation retry counters; lifecycle callbacks clear the in-memory parts.
 */
package com.lambda.common.iap.core

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Base64
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import app.billing.ConsumeListener
import app.billing.IapListener
import app.billing.PurchaseListener
import app.billing.PurchaseQueryListener
import app.billing.RestoreRes as RestoreResponse
import app.billing.SkuQueryListener
import app.billing.TransactionStateRes as TransactionStateResponse
import app.billing.VerifyListener
import app.billing.VerifyRes as VerifyResponse

import app.http.ApiResponse
import app.http.Callback
import app.http.RequestException

import app.state.FlagHolder

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.torvotia.general.R
import com.lambda.common.iap.google.BillingClientLifecycle
import com.lambda.common.utils.utilcode.util.AppUtils
import com.lambda.common.utils.utilcode.util.LogUtils
import com.lambda.common.utils.utilcode.util.StringUtils

import api.ApiClient
import holder.BillingHolder as CryptoKeys

import cache.SpCache

import java.io.UnsupportedEncodingException
import java.lang.ref.SoftReference
import java.nio.charset.Charset

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Acts both as a lifecycle observer that resets state and as the Handler callback that delivers
 * queued results and retries.
 */
class IapLifecycle : DefaultLifecycleObserver, Handler.Callback {

    /**
     * Keyed by the extra-data string that purchase() stored for the SKU. PurchaseCallback and
     * PurchaseQueryCallback write it, verify and consume read it, and clearSpData removes entries.
     */
    internal val purchases: MutableMap<String, Purchase> = mutableMapOf()
    /**
     * Purchase tokens that already started a retrying verify. A later OK result for the same token
     * verifies once without retries.
     */
    internal val verifyingPurchaseToken: MutableList<String> = mutableListOf()
    /**
     * Listeners are held softly, so every call goes through get()?. and does nothing once a
     * listener is reclaimed or cleared. Each add method replaces the previous listener of that
     * kind.
     */
    private var onIapListenerSoftReference: SoftReference<IapListener>? = null
    private var onTransactionListenerSoftReference: SoftReference<VerifyListener>? = null
    private var onConsumeListenerSoftReference: SoftReference<ConsumeListener>? = null
    /**
     * Reset to 0 by PurchaseCallback before each new verify chain; incremented by handleMessage on
     * every retry tick.
     */
    var verifyRetryCount: Int = 0
    private var consumeRetryCount: Int = 0
    var transactionStateRetryCount: Int = 0
    /**
     * Pending croIds from a restore, checked one at a time. transactionState treats membership
     * here as the sign of a restore rather than a single purchase.
     */
    private val croIds: MutableList<String> = mutableListOf()
    /**
     * Restore throttle: a new request is allowed only after restoreTtl seconds, as reported by the
     * server. restoreTtl starts at 0, so the first restore always goes out.
     */
    private var lastRestoreMillis: Long = 0
    private var restoreTtl: Int = 0
    /**
     * Created on first use on the main looper with this object as callback, so every message ends
     * in handleMessage on the main thread.
     */
    private val handler: Handler by lazy { Handler(Looper.getMainLooper(), this) }

    companion object {
        /**
         * Intervals are in seconds and are multiplied by 1000 when scheduled. Each counter is
         * incremented before it is compared with its maximum of 5, so counts 1 to 4 retry and the
         * fifth tick stops: four retries after the first attempt.
         */
        private const val MSG_CODE_CONSUME = 100
        private const val CONSUME_RETRY_INTERVAL = 3//sec
        private const val CONSUME_MAX_RETRY_COUNT = 5
        private const val MSG_CODE_VERIFY = 110
        private const val VERIFY_RETRY_INTERVAL = 3//sec
        private const val VERIFY_MAX_RETRY_COUNT = 5
        private const val MSG_CODE_TRANSACTION_STATE = 120
        private const val TRANSACTION_STATE_RETRY_INTERVAL = 3//sec
        private const val TRANSACTION_STATE_MAX_RETRY_COUNT = 5
        private const val MSG_CODE_RETURN = 130
        private const val MSG_CODE_REQUEST = 140
    }

    /**
     * productId is the purchased SKU. The extra data is read before its key is removed, and the
     * price key is resolved through purchases before the purchase is dropped; in any other order
     * the lookups would find nothing to remove.
     */
    private fun clearSpData(productId: String?) {
        productId ?: return
        val extraData = SpCache.of(FlagHolder::class.java.simpleName).get("${productId}_extra_data")
        SpCache.of(FlagHolder::class.java.simpleName).remove("${productId}_extra_data")
        SpCache.of(FlagHolder::class.java.simpleName).remove("${productId}_extra_data2")
        SpCache.of(FlagHolder::class.java.simpleName).remove("${purchases[extraData]?.purchaseToken}_price")
        purchases.remove(extraData)
    }

    /**
     * If no purchase is stored under extraData, nothing is sent and no listener is told. INAPP
     * purchases are consumed and subscriptions are acknowledged, and both report to the same
     * listener.
     */
    private fun consume(skuType: String, extraData: String, retry: Boolean = true) {
        LogUtils.log(3, FlagHolder::class.java.simpleName, "consume")
        purchases[extraData]?.run {
            val consumeListener = object : ConsumeListener {
                override fun onConsumeResult(code: Int, message: String?, purchase: Purchase?) {
                    onConsumeListenerSoftReference?.get()?.onConsumeResult(code, message, purchase)
                    // With retry false, a failed consume still clears the stored data, so no later
                    // consume can find this purchase.
                    if (code == BillingClient.BillingResponseCode.OK || !retry) {
                        clearSpData(purchase?.skus?.get(0))
                    } else {
                        // The retry message carries only the SKU type and extra data, so
                        // handleMessage calls consume again with retry left at its default true.
                        handler.sendMessageDelayed(Message.obtain().apply {
                            what = MSG_CODE_CONSUME
                            data = bundleOf("sku_type" to skuType, "extra_data" to extraData)
                        }, CONSUME_RETRY_INTERVAL * 1000L)
                    }
                }
            }
            if (BillingClient.SkuType.INAPP == skuType) {
                BillingClientLifecycle.consumePurchase(this, consumeListener)
            } else {
                BillingClientLifecycle.acknowledgePurchase(this, consumeListener)
            }
        }
    }

    /**
     * Only one consume listener is kept; a new call replaces the earlier one.
     */
    fun addOnConsumeListener(listener: ConsumeListener) {
        onConsumeListenerSoftReference = SoftReference(listener)
    }

    fun addOnIapListener(onIapListener: IapListener) {
        onIapListenerSoftReference = SoftReference(onIapListener)
    }

    fun addOnTransactionListener(onTransactionListener: VerifyListener) {
        onTransactionListenerSoftReference = SoftReference(onTransactionListener)
    }

    /**
     * Every message is unpacked for all keys, whatever its code. Missing strings become empty,
     * missing ints become 0, and extraData2 stays nullable. The method returns true so the Handler
     * treats every message as handled.
     */
    override fun handleMessage(msg: Message): Boolean {
        val skuType = msg.data.getString("sku_type").orEmpty()
        val extraData = msg.data.getString("extra_data").orEmpty()
        val extraData2 = msg.data.getString("extra_data2")
        val croId = msg.data.getString("cro_id").orEmpty()
        val code = msg.data.getInt("code")
        val message = msg.data.getString("message").orEmpty()
        val titleResId = msg.data.getInt("title_res_id")
        val contentResId = msg.data.getInt("content_res_id")
        when (msg.what) {
            MSG_CODE_CONSUME -> {
                LogUtils.log(3, FlagHolder::class.java.simpleName, "MSG_CODE_CONSUME")
                // Example: verify resets the counter to 0; the first retry tick makes it 1 and
                // calls consume; the tick that makes it 5 ends the chain with no report.
                ++consumeRetryCount
                if (consumeRetryCount < CONSUME_MAX_RETRY_COUNT) {
                    consume(skuType, extraData)
                }
            }
            MSG_CODE_VERIFY -> {
                LogUtils.log(3, FlagHolder::class.java.simpleName, "MSG_CODE_VERIFY")
                ++verifyRetryCount
                // Handler-driven retries use verify's defaults: retry true and transactionState
                // null. When retries run out, the last error message goes to the transaction
                // listener as -400 and the IAP listener gets a network error.
                if (verifyRetryCount < VERIFY_MAX_RETRY_COUNT) {
                    verify(skuType, extraData, extraData2)
                } else {
                    onTransactionListenerSoftReference?.get()?.onVerifyResult(-400, message, purchases[extraData], extraData, extraData2)
                    onIapListenerSoftReference?.get()
                        ?.onIapResult(-400, R.string.payment_func_error, R.string.payment_func_error_network_error, null)
                }
            }
            MSG_CODE_TRANSACTION_STATE -> {
                LogUtils.log(3, FlagHolder::class.java.simpleName, "MSG_CODE_TRANSACTION_STATE")
                ++transactionStateRetryCount
                // When retries run out, the purchase is reported as still pending (-122), with the
                // croId that was being checked.
                if (transactionStateRetryCount < TRANSACTION_STATE_MAX_RETRY_COUNT) {
                    transactionState(skuType, croId)
                } else {
                    onTransactionListenerSoftReference?.get()?.onTransactionStateResult(-122, message, croId)
                    onIapListenerSoftReference?.get()
                        ?.onIapResult(-122, R.string.payment_func_pending, R.string.payment_func_pending_tips, croId)
                }
            }
            // Delivers results queued by onIapResult.
            MSG_CODE_RETURN -> {
                onIapListenerSoftReference?.get()?.onIapResult(code, titleResId, contentResId, croId)
            }
            MSG_CODE_REQUEST -> {
                onIapListenerSoftReference?.get()?.onRequest()
            }
        }
        return true
    }

    /**
     * Each new owner starts with no queued croIds and no stored purchases.
     */
    override fun onCreate(owner: LifecycleOwner) {
        croIds.clear()
        purchases.clear()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Cancels all pending retries and queued results, so none can reach listeners after
        // destruction.
        handler.removeCallbacksAndMessages(null)
        onIapListenerSoftReference = null
        onTransactionListenerSoftReference = null
        onConsumeListenerSoftReference = null
        croIds.clear()
        purchases.clear()
    }

    /**
     * Posts the result instead of calling the listener directly, so the IAP listener always runs
     * on the main thread after the current call returns, even when the result comes from a network
     * or billing callback. Resource ids default to 0, the same value handleMessage reads when a
     * key is missing.
     */
    fun onIapResult(
        code: Int,
        @StringRes titleResId: Int = 0,
        @StringRes contentResId: Int = 0,
        croId: String? = null,
    ) {
        handler.sendMessage(Message.obtain().apply {
            what = MSG_CODE_RETURN
            data = bundleOf(
                "code" to code,
                "title_res_id" to titleResId,
                "content_res_id" to contentResId,
                "cro_id" to croId,
            )
        })
    }

    /**
     * Only platform 1 uses the billing client and the listener. Platforms 2, 4, 5 and 6 open
     * WebViewActivity with platData as its url. Any other id reports -100 at once.
     */
    fun purchase(
        activity: Activity,
        platData: String,
        extraData: String,
        extraData2: String?,
        platformId: Int,
        skuType: String,
        extraParam: String?,
        transactionState: Boolean? = null,
        listener: PurchaseListener?,
    ) {
        // Written before launching, under platData as the key, so PurchaseCallback and
        // PurchaseQueryCallback can find these values later through the purchase's first SKU.
        SpCache.of(FlagHolder::class.java.simpleName).put("${platData}_extra_data", extraData)
        SpCache.of(FlagHolder::class.java.simpleName).put("${platData}_extra_data2", extraData2)
        when (platformId) {
            1 -> {
                BillingClientLifecycle.launchBillingFlow(activity, skuType, platData, extraParam, PurchaseCallback(
                    listener,
                    this@IapLifecycle,
                    extraData,
                    extraData2,
                    skuType,
                    transactionState
                ))
            }
            2, 4, 5, 6 -> {
                activity.startActivity(Intent(activity, WebViewActivity::class.java).apply {
                    putExtra("url", platData)
                    putExtra("sku_type", skuType)
                    putExtra("transaction_state", transactionState)
                })
            }
            else -> {
                onIapResult(-100, R.string.payment_func_fail, R.string.payment_method_not_support_yet)
            }
        }
    }

    /**
     * Wraps the caller's listener so that each returned purchase still needing work is also
     * re-verified.
     */
    fun queryPurchase(skuType: String, listener: PurchaseQueryListener?) {
        BillingClientLifecycle.queryPurchases(skuType, PurchaseQueryCallback(listener, skuType, this@IapLifecycle))
    }

    fun querySku(skuType: String, skus: List<String>, listener: SkuQueryListener?) {
        BillingClientLifecycle.querySkuDetails(skuType, skus, listener)
    }

    /**
     * Example: with a TTL of 30 and a last restore at 100000 ms, a call at 120000 ms gives 20000 <
     * 30000, so only the toast is shown and no request goes out. An empty server list reports
     * completed (-123); otherwise the non-null ids are queued and checked in a chain starting from
     * the first.
     */
    fun restore(skuType: String) {
        croIds.clear()
        if (System.currentTimeMillis() - lastRestoreMillis >= restoreTtl * 1000L) {
            // The timestamp is taken before the request, so a failed request still counts toward
            // the throttle.
            lastRestoreMillis = System.currentTimeMillis()
            ApiClient.request("api/v1/restore", emptyMap(), RestoreResponse::class.java, object : Callback<Any> {

                override fun onSuccess(o: Any) {
                    o as ApiResponse<*>
                    if (o.isSuccess) {
                        // If the server omits the ttl, the previous value is kept.
                        restoreTtl = (o.data as? RestoreResponse)?.ttl?.toInt() ?: restoreTtl
                        if ((o.data as? RestoreResponse)?.croIds?.isEmpty() == true) {
                            onIapResult(-123, R.string.payment_func_completed, R.string.payment_func_completed_tips)
                        } else {
                            (o.data as? RestoreResponse)?.croIds?.forEach { croId ->
                                croIds.add(croId ?: return@forEach)
                            }
                            // If every returned id was null, nothing is checked and no result is
                            // reported.
                            if (croIds.isNotEmpty()) {
                                transactionState(skuType, croIds[0])
                            }
                        }
                    } else {
                        onIapResult(-401, R.string.payment_func_error, R.string.payment_func_error_network_error)
                    }
                }

                override fun onRequest() {
                    // Forwarded as a message so the listener's onRequest runs on the main thread.
                    handler.sendEmptyMessage(MSG_CODE_REQUEST)
                }

                override fun onError(error: RequestException) {
                    onIapResult(-401, R.string.payment_func_error, R.string.payment_func_error_network_error)
                }
            })
        } else {
            Toast.makeText(AppUtils.getApp(), AppUtils.getApp().getText(R.string.payment_func_request_frequent_tips), Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * isRestore is computed before the request because the success path removes croId from the
     * queue.
     */
    fun transactionState(skuType: String, croId: String) {
        val isRestore = croIds.contains(croId)
        ApiClient.request("api/v1/transaction_state", mapOf("croid" to croId), TransactionStateResponse::class.java, object : Callback<Any> {

            override fun onSuccess(o: Any) {
                o as ApiResponse<*>
                onTransactionListenerSoftReference?.get()
                    ?.onTransactionStateResult(if (o.isSuccess) 0 else -121, o.message, croId)
                // The id is removed before branching so the checks below see only the ids still
                // left. Example: queue [a, b]; a succeeds with ok, leaving [b], so b is checked
                // next; b succeeds with ok, the queue is empty, and completed (-123) is reported.
                croIds.remove(croId)
                if (!o.isSuccess) {
                    onIapResult(-121, R.string.payment_func_fail, R.string.payment_func_error_transaction_failed, croId)
                } else if (o.isSuccess && isRestore && (o.data as? TransactionStateResponse)?.ok == true && croIds.isEmpty()) {
                    onIapResult(-123, R.string.payment_func_completed, R.string.payment_func_completed_tips)
                } else if (o.isSuccess && isRestore && (o.data as? TransactionStateResponse)?.ok == true && croIds.isNotEmpty()) {
                    transactionState(skuType, croIds[0])
                } else if (o.isSuccess && !isRestore && (o.data as? TransactionStateResponse)?.ok == true) {
                    onIapResult(0, R.string.payment_func_success, R.string.payment_func_success_tips, croId)
                } else {
                    // A successful response that is not ok is treated as still pending and polled
                    // again after 3 s. The server message travels with the retry so the final -122
                    // report can carry it.
                    handler.sendMessageDelayed(Message.obtain().apply {
                        what = MSG_CODE_TRANSACTION_STATE
                        data = bundleOf("sku_type" to skuType, "cro_id" to croId, "message" to o.message.orEmpty())
                    }, TRANSACTION_STATE_RETRY_INTERVAL * 1000L)
                }
            }

            override fun onRequest() {
                handler.sendEmptyMessage(MSG_CODE_REQUEST)
            }

            override fun onError(error: RequestException) {
                // A network error is reported to the transaction listener as -400 and then polled
                // again on the same schedule.
                onTransactionListenerSoftReference?.get()?.onTransactionStateResult(-400, error.getErrorMessage(), croId)
                handler.sendMessageDelayed(Message.obtain().apply {
                    what = MSG_CODE_TRANSACTION_STATE
                    data = bundleOf("sku_type" to skuType, "cro_id" to croId, "message" to error.getErrorMessage().orEmpty())
                }, TRANSACTION_STATE_RETRY_INTERVAL * 1000L)
            }
        })
    }

    /**
     * Request parameters are plat "1", extra_data, extra_data2 when it is non-empty, and the
     * encrypted plat_data. With retry true, errors are rescheduled and onRequest is forwarded.
     * With retry false there is a single attempt, and any server response leads to a consume.
     */
    fun verify(skuType: String, extraData: String, extraData2: String?, transactionState: Boolean? = null, retry: Boolean = true) {
        // Plain let, not ?.let: the request is still sent when no purchase is stored. For a
        // subscription the wrapper then holds "info":null.
        purchases[extraData].let { purchase ->
            val plat = "1"
            val extraDataParam = mutableMapOf("plat" to plat, "extra_data" to extraData)
            if (!extraData2.isNullOrEmpty()) {
                extraDataParam["extra_data2"] = extraData2
            }
            val key = CryptoKeys.config.aesKey.toByteArray(Charset.defaultCharset())
            val platDataRaw = if (BillingClient.SkuType.INAPP == skuType) {
                purchase?.originalJson
            } else {
                // The raw price that PurchaseCallback stored under this purchase token, or null if
                // none was stored.
                val price = SpCache.of(FlagHolder::class.java.simpleName).get("${purchase?.purchaseToken}_price", null)
                // Example: original JSON {"orderId":"x"} with stored price 4.99 gives
                // {"info":{"orderId":"x"},"price":4.99}. The price is appended as stored, without
                // quotes.
                StringBuilder("{")
                    .append("\"info\":")
                    .append(purchase?.originalJson)
                    .also {
                        if (price != null) {
                            it.append(",")
                                .append("\"price\":")
                                .append(price)
                        }
                    }.append("}")
                    .toString()
                    .also {
                        LogUtils.log(6, FlagHolder::class.java.name, "plat_data: $it")
                    }
            }
            val platDataBytes = platDataRaw?.toByteArray(Charset.defaultCharset())
            // AES/CBC with the key bytes also used as IV
            val encrypted = if (platDataBytes != null && platDataBytes.isNotEmpty() && key.isNotEmpty()) {
                try {
                    val keySpec = SecretKeySpec(key, "AES")
                    val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
                    if (key.isEmpty()) {
                        cipher.init(Cipher.ENCRYPT_MODE, keySpec)
                    } else {
                        cipher.init(Cipher.ENCRYPT_MODE, keySpec, IvParameterSpec(key))
                    }
                    cipher.doFinal(platDataBytes)
                } catch (e: Throwable) {
                    e.printStackTrace()
                    null
                }
            } else {
                null
            }
            // NO_WRAP keeps the Base64 text on one line. Skipped or failed encryption leaves an
            // empty array, so plat_data goes out without content.
            val encoded = if (encrypted != null && encrypted.isNotEmpty()) Base64.encode(encrypted, Base64.NO_WRAP) else ByteArray(0)
            val charsetName = ""
            val platDataEncrypted = try {
                // Base64 output is ASCII, so decoding it as UTF-8 gives the same text.
                String(encoded, Charset.forName(if (StringUtils.isSpace(charsetName) || !Charset.isSupported(charsetName)) "UTF-8" else charsetName))
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
                String(encoded)
            }
            extraDataParam["plat_data"] = platDataEncrypted
            // INAPP purchases go to the v1 verify endpoint; all other SKU types go to the v2
            // subscription endpoint.
            val endPoint = if (BillingClient.SkuType.INAPP == skuType) "api/v1/verify" else "api/v2/verify_sub"
            ApiClient.request(endPoint, extraDataParam, VerifyResponse::class.java, object : Callback<Any> {

                override fun onSuccess(o: Any) {
                    o as ApiResponse<*>
                    // The transaction listener always hears the outcome first: 0 for success, -120
                    // for a server-side failure.
                    onTransactionListenerSoftReference
                        ?.get()
                        ?.onVerifyResult(if (o.isSuccess) 0 else -120, o.message, purchase, extraData, extraData2)
                    // Single-attempt path, used for repeated tokens and queried purchases. It
                    // reports completed only for a pending result outside a transaction-state
                    // flow, then consumes whatever the response was, with consume's own retries
                    // enabled.
                    if (!retry) {
                        if (transactionState != true && o.isSuccess && (o.data as? VerifyResponse)?.pending == true) {
                            onIapResult(-123, R.string.payment_func_completed, R.string.payment_func_completed_tips)
                        }
                        consume(skuType, extraData)
                    } else if (o.isSuccess) {
                        // When the caller asked for transaction state, the server's croId is
                        // polled with a fresh retry budget. Otherwise a pending result is reported
                        // at once as completed (-123).
                        if ((o.data as? VerifyResponse)?.pending == true || (o.data as? VerifyResponse)?.canceled == true) {
                            if (transactionState == true) {
                                transactionStateRetryCount = 0
                                transactionState(skuType, (o.data as? VerifyResponse)?.croId.orEmpty())
                            } else {
                                if ((o.data as? VerifyResponse)?.pending == true) {
                                    onIapResult(-123, R.string.payment_func_completed, R.string.payment_func_completed_tips)
                                }
                            }
                        }
                        // The consume counter is reset so the consume chain gets its own full
                        // budget of retries.
                        if ((o.data as? VerifyResponse)?.pending == true) {
                            consumeRetryCount = 0
                            consume(skuType, extraData, retry)
                        }
                    } else {
                        // Server code -205 is shown as a duplicated transaction; every other
                        // failure is shown as an invalid transaction.
                        if (o.code == -205) {
                            onIapResult(-120, R.string.payment_func_fail, R.string.payment_func_error_transaction_duplicated)
                        } else {
                            onIapResult(-120, R.string.payment_func_fail, R.string.payment_func_error_transaction_invalid)
                        }
                    }
                }

                override fun onRequest() {
                    // Single-attempt verifications do not signal onRequest, so background
                    // re-verifications stay silent.
                    if (retry) {
                        handler.sendEmptyMessage(MSG_CODE_REQUEST)
                    }
                }

                override fun onError(error: RequestException) {
                    onTransactionListenerSoftReference?.get()?.onVerifyResult(-400, error.getErrorMessage(), purchase, extraData, extraData2)
                    // Without retry, an error ends the attempt right after the listener is told.
                    if (!retry) {
                        return
                    }
                    handler.sendMessageDelayed(Message.obtain().apply {
                        what = MSG_CODE_VERIFY
                        data = bundleOf(
                            "sku_type" to skuType,
                            "extra_data" to extraData,
                            "extra_data2" to extraData2,
                            "message" to error.getErrorMessage().orEmpty()
                        )
                    }, VERIFY_RETRY_INTERVAL * 1000L)
                }
            })
        }
    }

    /**
     * Turns billing-client launch and purchase results into IAP results, or into verify calls for
     * successful purchases.
     */
    class PurchaseCallback(
        private val listener: PurchaseListener?,
        private val lifecycle: IapLifecycle,
        private val extraData: String,
        private val extraData2: String?,
        private val skuType: String,
        private val transactionState: Boolean?,
    ) : PurchaseListener {

        override fun onPurchaseRequest(code: Int, message: String?) {
            listener?.onPurchaseRequest(code, message)
            // A launch that the billing client rejects is reported at once as a billing error
            // (-110).
            if (code != BillingClient.BillingResponseCode.OK) {
                lifecycle.onIapResult(-110, R.string.payment_func_fail, R.string.payment_func_error_google_play_billing_error)
            }
        }

        override fun onPurchaseResult(code: Int, message: String?, purchase: Purchase?, priceRaw: String?) {
            listener?.onPurchaseResult(code, message, purchase, priceRaw)
            val extraData1: String
            val extraData2: String?
            when (code) {
                BillingClient.BillingResponseCode.OK -> {
                    // The extra data comes from SpCache under the purchase's first SKU. The
                    // constructor values are used only when the purchase has no SKUs.
                    extraData1 = if (purchase?.skus?.isNotEmpty() == true) {
                        SpCache.of(FlagHolder::class.java.simpleName).get("${purchase.skus[0]}_extra_data")
                    } else {
                        extraData
                    }
                    extraData2 = if (purchase?.skus?.isNotEmpty() == true) {
                        SpCache.of(FlagHolder::class.java.simpleName).get("${purchase.skus[0]}_extra_data2")
                    } else {
                        this.extraData2
                    }
                    if (purchase != null) {
                        // The purchase is stored under its extra data, and its raw price under its
                        // token, so that verify can add the price to subscription data.
                        lifecycle.purchases[extraData1] = purchase
                        SpCache.of(FlagHolder::class.java.simpleName).put("${lifecycle.purchases[extraData1]?.purchaseToken}_price", priceRaw)
                    }
                    // Every OK result starts a fresh verify retry budget.
                    lifecycle.verifyRetryCount = 0
                    // With a null purchase, verify uses whatever purchase is already stored under
                    // that key. The first OK for a token records the token and verifies with
                    // retries. A repeated OK for a recorded token verifies once with retry false.
                    when {
                        purchase == null -> {

                            lifecycle.verify(skuType, extraData1, extraData2, transactionState)
                        }
                        !lifecycle.verifyingPurchaseToken.contains(purchase.purchaseToken) -> {
                            lifecycle.verifyingPurchaseToken.add(purchase.purchaseToken)
                            lifecycle.verify(skuType, extraData1, extraData2, transactionState)
                        }
                        lifecycle.verifyingPurchaseToken.contains(purchase.purchaseToken) -> {

                            lifecycle.verify(skuType, extraData1, extraData2, transactionState, false)
                        }
                    }
                }
                BillingClient.BillingResponseCode.USER_CANCELED -> {
                    // Cancellation (-101) and an already-owned item (-111) are reported with no
                    // title or content resources.
                    lifecycle.onIapResult(-101)
                }
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    lifecycle.onIapResult(-111)
                }
                else -> {
                    lifecycle.onIapResult(-110, R.string.payment_func_fail, R.string.payment_func_error_google_play_billing_error)
                }
            }
        }
    }

    /**
     * Re-verifies purchases returned by a query, so purchases that were never finished get
     * verified and consumed.
     */
    class PurchaseQueryCallback(
        private val listener: PurchaseQueryListener?,
        private val skuType: String,
        private val lifecycle: IapLifecycle,
    ) : PurchaseQueryListener {

        override fun onPurchaseQueryResult(code: Int, message: String?, purchases: List<Purchase>) {
            listener?.onPurchaseQueryResult(code, message, purchases)
            // Null entries and subscriptions already acknowledged are skipped. Every INAPP
            // purchase returned is re-verified.
            purchases.forEach { purchase ->
                if (purchase == null) {
                    return@forEach
                }
                if (BillingClient.SkuType.INAPP != skuType && purchase.isAcknowledged) {
                    return@forEach
                }
                // The extra data is looked up by the first SKU, under the keys purchase() wrote at
                // launch.
                val extraData = SpCache.of(FlagHolder::class.java.simpleName).get("${purchase.skus[0]}_extra_data")
                val extraData2 = SpCache.of(FlagHolder::class.java.simpleName).get("${purchase.skus[0]}_extra_data2")
                lifecycle.purchases[extraData] = purchase
                // One attempt with retry false: no onRequest signal and no rescheduling, and any
                // server response leads to a consume.
                lifecycle.verify(skuType, extraData, extraData2, null, false)
            }
        }
    }
}
