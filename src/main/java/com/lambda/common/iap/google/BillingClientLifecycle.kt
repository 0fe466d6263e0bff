/*
 * Keeps one process-wide Google Play Billing connection tied to a lifecycle owner, and builds
 * product-detail queries, purchase queries, purchase launch, consume and acknowledge on top of it.
 * onCreate builds the client, starts connecting and creates two caches. querySkuDetails fills the
 * product-details cache, and launchBillingFlow can only start a purchase for an ID it finds there.
 * For subscriptions launchBillingFlow also stores the chosen offer's pricing phases as JSON, which
 * onPurchasesUpdated later hands to the purchase listener with the newest unacknowledged purchase.
 * onDestroy closes the connection and clears both caches and the stored listener. Listeners are
 * held through SoftReference, so a callback is skipped silently if its listener has been
 * collected.
 */
package com.lambda.common.iap.google

import android.app.Activity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.billing.ConsumeListener
import app.billing.PurchaseListener
import app.billing.PurchaseQueryListener
import app.billing.SkuQueryListener
import cache.GsonCache
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.google.gson.GsonBuilder
import com.lambda.common.utils.utilcode.util.AppUtils
import com.lambda.common.utils.utilcode.util.LogUtils
import app.state.FlagHolder
import app.billing.callback.PurchaseResponseCallback
import java.lang.ref.SoftReference

/**
 * [DefaultLifecycleObserver] that manages the Google Play Billing connection, opening it on create
 * and closing it on destroy.
 *
 * Also provides methods for querying product details and purchases and for making purchases.
 */
object BillingClientLifecycle : DefaultLifecycleObserver, BillingClientStateListener,
    PurchasesUpdatedListener {
    /**
     * Null before onCreate and after onDestroy; each public method checks isReady before use and
     * reaches the client only through safe calls.
     */
    private var billingClient: BillingClient? = null

    /** map to store the skus to skuDetails.  */
    private var skusWithSkuDetails: MutableMap<String, ProductDetails>? = null
    /**
     * Product ID to the JSON of the pricing phases of the subscription offer last launched for it.
     * It is written only in the subscription branch of launchBillingFlow, so lookups for in-app
     * purchases in onPurchasesUpdated yield null.
     */
    private var skusWithPrice: MutableMap<String, String?>? = null
    /**
     * Listener of the most recent launchBillingFlow call; each call replaces it, so results
     * arriving in onPurchasesUpdated go to whichever caller launched last.
     */
    private var onPurchaseListenerSoftReference: SoftReference<PurchaseListener?>? = null

    // BillingClientStateListener
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // Only logs the setup result; no state is set here, and each public method learns
        // readiness from isReady instead.
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        LogUtils.log(
            3,
            FlagHolder::class.java.simpleName,
            "onBillingSetupFinished: $responseCode $debugMessage"
        )
    }

    /**
     * Only logs; no reconnection is started here.
     */
    override fun onBillingServiceDisconnected() {
        LogUtils.log(3, FlagHolder::class.java.simpleName, "onBillingServiceDisconnected")
    }

    // LifecycleObserver
    override fun onCreate(owner: LifecycleOwner) {
        LogUtils.log(3, FlagHolder::class.java.simpleName, "ON_CREATE")
        // A new client is built on each create and registers this object, so purchase results come
        // back to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(AppUtils.getApp())
            .setListener(this)
            .enablePendingPurchases()
            .build()
        billingClient?.run {
            if (!isReady) {
                LogUtils.log(3, FlagHolder::class.java.simpleName, "BillingClient: Start connection...")
                // Connecting is asynchronous and its outcome arrives in onBillingSetupFinished;
                // calls made before then fail the isReady checks below.
                startConnection(this@BillingClientLifecycle)
            }
        }
        // The caches start empty on each create, so product details fetched before a destroy must
        // be queried again after the next create.
        skusWithSkuDetails = LinkedHashMap()
        skusWithPrice = LinkedHashMap()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        LogUtils.log(3, FlagHolder::class.java.simpleName, "ON_DESTROY")
        billingClient?.run {
            if (isReady) {
                LogUtils.log(
                    3,
                    FlagHolder::class.java.simpleName,
                    "BillingClient can only be used once -- closing connection"
                )
                // endConnection is only called on a ready client; the reference is dropped below
                // either way.
                endConnection()
            }
        }
        // With the caches cleared, a launchBillingFlow after destroy finds no details and reports
        // ITEM_UNAVAILABLE.
        billingClient = null
        skusWithSkuDetails = null
        skusWithPrice = null
        onPurchaseListenerSoftReference = null
    }

    // PurchasesUpdatedListener
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        LogUtils.log(
            3,
            FlagHolder::class.java.simpleName,
            String.format(
                "onPurchasesUpdated: %s %s",
                responseCode,
                debugMessage
            )
        )
        // The listener receives the last purchase in the list only if it is not yet acknowledged,
        // else null. The price argument looks up the cached pricing JSON by that purchase's first
        // product ID. Example: with purchases [p1 acknowledged, p2 unacknowledged for "sub_a"], it
        // passes p2 and skusWithPrice["sub_a"]. The callback runs for every response code,
        // cancellations and errors included, before the logging below.
        onPurchaseListenerSoftReference?.get()?.onPurchaseResult(responseCode, debugMessage,
            purchases?.lastOrNull()?.takeIf { !it.isAcknowledged },
            purchases?.lastOrNull()?.takeIf { !it.isAcknowledged }?.let {
                skusWithPrice?.get(it.skus[0])
            }
        )
        // Only logs by response code; codes not listed here add no extra log line.
        when (responseCode) {
            BillingResponseCode.OK -> {
                LogUtils.log(
                    3,
                    FlagHolder::class.java.simpleName,
                    "purchases: $purchases"
                )
            }
            BillingResponseCode.USER_CANCELED -> {
                LogUtils.log(
                    3,
                    FlagHolder::class.java.simpleName,
                    "onPurchasesUpdated: User canceled the purchase"
                )
            }
            BillingResponseCode.ITEM_ALREADY_OWNED -> {
                LogUtils.log(
                    3,
                    FlagHolder::class.java.simpleName,
                    "onPurchasesUpdated: The user already owns this item"
                )
            }
            BillingResponseCode.DEVELOPER_ERROR -> {
                LogUtils.log(
                    6,
                    FlagHolder::class.java.simpleName,
                    "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                )
            }
        }
    }

    /**
     * Start a purchase flow for a product or subscription.
     *
     * For subscriptions the cheapest offer carrying [offerTag] is used, and the pricing phases
     * of the chosen offer are cached as JSON for [onPurchasesUpdated].
     *
     * @param activity [Activity] used to launch the billing flow.
     * @param skuType the type of the sku, either "inapp" or "subs".
     * @param sku product ID, could be a SKU or subscription.
     * @param offerTag tag of the subscription offers to choose from; for an in-app product, the
     * obfuscated account id (the game's order id) that the purchase carries back.
     * @param listener listener for get callback of this flow of product/subscription purchase.
     */
    fun launchBillingFlow(activity: Activity, skuType: String, sku: String, offerTag: String?, listener: PurchaseListener?) {
        // Stored before the readiness checks, so even the early failures below reach this listener
        // through onPurchaseRequest.
        onPurchaseListenerSoftReference = SoftReference(listener)

        if (billingClient?.isReady == false) {
            LogUtils.log(6, FlagHolder::class.java.simpleName, "launchBillingFlow: BillingClient is not ready")
            onPurchaseListenerSoftReference?.get()?.onPurchaseRequest(BillingResponseCode.SERVICE_DISCONNECTED, "BillingClient is not ready.")
            return
        }
        // Details come only from the cache filled by querySkuDetails; an ID that was never
        // queried, or was queried before the last onCreate, stops here.
        val skuDetails = skusWithSkuDetails?.get(sku)
        if (skuDetails == null) {
            onPurchaseListenerSoftReference?.get()?.onPurchaseRequest(BillingResponseCode.ITEM_UNAVAILABLE, "Could not find SkuDetails to make purchase.")
            return
        }
        // Any type other than in-app, including a misspelled one, takes the subscription branch.
        val isInapp = skuType == BillingClient.ProductType.INAPP
        if (isInapp) {
            val productDetailsParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(skuDetails)
                    .build()
            )
            // Launch the billing flow
            val billingParamsBuilder = BillingFlowParams.newBuilder()
                .setIsOfferPersonalized(true)
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(offerTag)
            // This result only says whether the flow started; how the purchase ended arrives later
            // in onPurchasesUpdated and goes to onPurchaseResult.
            val billingResult = billingClient?.launchBillingFlow(activity, billingParamsBuilder.build())
            val responseCode = billingResult?.responseCode ?: 0
            val debugMessage = billingResult?.debugMessage ?: ""
            LogUtils.log(
                3,
                FlagHolder::class.java.simpleName,
                "launchBillingFlow: $responseCode $debugMessage"
            )
            onPurchaseListenerSoftReference?.get()?.onPurchaseRequest(responseCode, debugMessage)
        } else {
            // Offers are narrowed to those whose tag list contains offerTag, then the offer whose
            // cheapest pricing phase costs least is chosen. Example: offer A with phases of 0 and
            // 4990000 micros and offer B with one phase of 2990000 micros gives A, since 0 <
            // 2990000. A null offerTag or a tag no offer carries leaves no candidate, and the
            // token becomes the empty string.
            val offerToken: String = if (skuDetails.subscriptionOfferDetails != null) {
                val optional = skuDetails.subscriptionOfferDetails?.filter {
                    it.offerTags.contains(offerTag)
                }?.minWithOrNull(Comparator { thisOffer, otherOffer ->
                    compareSubscriptionOffers(thisOffer, otherOffer)
                })
                if (optional != null) {
                    optional.offerToken ?: ""
                } else {
                    "" // may case invalid setting
                }
            } else {
                "" // may case invalid setting
            }

            // Finds the offer that carries the chosen token and serializes its pricing-phase list.
            // The cast to Any? selects Gson's Object overload, which writes the text null when no
            // offer matched. The entry replaces any earlier one for this ID.
            skusWithPrice?.put(
                sku, (skuDetails.subscriptionOfferDetails?.find {
                    it.offerToken == offerToken
                }?.pricingPhases?.pricingPhaseList as Any?).let { pricingPhaseList ->
                    // Prefer the delegate Gson, else the cached default one, created on first use
                    val gsons = GsonCache.gsons
                    (gsons["delegateGson"] ?: gsons["defaultGson"]
                    ?: GsonBuilder().serializeNulls().disableHtmlEscaping().create().also { gson ->
                        gsons["defaultGson"] = gson
                    }).toJson(pricingPhaseList)
                }
            )

            // A subscription's product details must go into the flow parameters together with the
            // chosen offer token.
            val productDetailsParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(skuDetails)
                    .setOfferToken(offerToken)
                    .build()
            )

            // Launch the billing flow
            val billingParamsBuilder = BillingFlowParams.newBuilder()
                .setIsOfferPersonalized(true)
                    .setProductDetailsParamsList(productDetailsParamsList)
            val billingResult = billingClient?.launchBillingFlow(activity, billingParamsBuilder.build())
            val responseCode = billingResult?.responseCode ?: 0
            val debugMessage = billingResult?.debugMessage ?: ""
            LogUtils.log(
                3,
                FlagHolder::class.java.simpleName,
                "launchBillingFlow: $responseCode $debugMessage"
            )
            onPurchaseListenerSoftReference?.get()?.onPurchaseRequest(responseCode, debugMessage)
        }

    }

    /**
     * Query the product details of the given skus and cache them in [skusWithSkuDetails],
     * so they are available when [launchBillingFlow] is called.
     *
     * @param skuType the type of the skus, either "inapp" or "subs".
     * @param skus the list of skus that need to be fetched.
     *
     * @see skusWithSkuDetails Cache of available skusWithSkuDetails
     */
    fun querySkuDetails(skuType: String, skus: List<String>, listener: SkuQueryListener?) {
        // A local soft reference, since the callback below may run after this method returns; it
        // fires only if the listener is still reachable.
        val onSkuQueryListenerSoftReference = SoftReference(listener)
        // When the client is not ready, -110 is reported with no message and an empty list.
        if (billingClient?.isReady == false) {
            onSkuQueryListenerSoftReference.get()?.onSkuQueryResult(
                -110,
                null,
                emptyList()
            )
            return
        }
        LogUtils.log(3, FlagHolder::class.java.simpleName, "querySkuDetails: $skus")
        // Every requested ID is sent with the same product type, so a mix of in-app and
        // subscription IDs needs one call per type.
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(
                skus.fold(ArrayList<QueryProductDetailsParams.Product>()) { acc, s ->
                    acc.apply {
                        addAll(
                            listOf(
                                QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(s)
                                    .setProductType(skuType)
                                    .build()
                            )
                        )
                    }
                }
            ).build()

        billingClient?.queryProductDetailsAsync(params) { billingResult, productDetailsList ->
            val responseCode = billingResult.responseCode
            val debugMessage = billingResult.debugMessage
            LogUtils.log(
                3,
                FlagHolder::class.java.simpleName,
                "onSkuDetailsResponse: $responseCode $debugMessage"
            )
            if (responseCode == BillingResponseCode.OK) {
                val expectedSkuDetailsCount = skus.size
                // Keyed by product ID; if an ID appears twice, its last details are kept.
                val newSkusDetailList: MutableMap<String, ProductDetails> =
                    productDetailsList.fold(mutableMapOf())
                    { acc, skuDetails ->
                        acc.apply { put(skuDetails.productId, skuDetails) }
                    }
                LogUtils.log(
                    3,
                    FlagHolder::class.java.simpleName,
                    "skuDetails: $productDetailsList"
                )
                // Merged into the cache: details for IDs queried earlier are replaced and all
                // other entries stay.
                skusWithSkuDetails?.putAll(newSkusDetailList)
                val skuDetailsCount: Int = newSkusDetailList.size
                // This check only logs. If three IDs are requested and two come back, an error is
                // logged, yet the two found are still cached and reported. Duplicate IDs in skus
                // raise the expected count but not the found count.
                if (skuDetailsCount == expectedSkuDetailsCount) {
                    LogUtils.log(
                        3,
                        FlagHolder::class.java.simpleName,
                        "onSkuDetailsResponse: Found $skuDetailsCount SkuDetails"
                    )
                } else {
                    LogUtils.log(
                        6,
                        FlagHolder::class.java.simpleName,
                        "onSkuDetailsResponse: " +
                                "Expected $expectedSkuDetailsCount, " +
                                "Found $skuDetailsCount SkuDetails. " +
                                "Check to see if the SKUs you requested are correctly published " +
                                "in the Google Play Console."
                    )
                }
            }
            // The listener gets the returned list for every response code, not only OK.
            onSkuQueryListenerSoftReference.get()?.onSkuQueryResult(
                responseCode,
                debugMessage,
                productDetailsList
            )
        }

    }

    /**
     * Query Google Play Billing for existing purchases of the given type.
     */
    fun queryPurchases(skuType: String, listener: PurchaseQueryListener?) {
        // Gives the same not-ready reply as querySkuDetails: -110, no message and an empty list.
        val onPurchaseQueryListenerSoftReference = SoftReference(listener)
        if (billingClient?.isReady == false) {
            onPurchaseQueryListenerSoftReference.get()?.onPurchaseQueryResult(
                -110,
                null,
                emptyList()
            )
            return
        }
        LogUtils.log(
            3,
            FlagHolder::class.java.simpleName,
            "queryPurchases"
        )
        // The listener receives the purchases returned for this type as they are, acknowledged or
        // not.
        val params = QueryPurchasesParams.newBuilder().setProductType(skuType).build()
        billingClient?.queryPurchasesAsync(params) { billingResult, purchases ->
            val responseCode = billingResult.responseCode
            val debugMessage = billingResult.debugMessage
            LogUtils.log(
                3,
                FlagHolder::class.java.simpleName,
                "onQueryPurchasesResponse: $responseCode $debugMessage"
            )
            LogUtils.log(
                3,
                FlagHolder::class.java.simpleName,
                "purchases: $purchases"
            )
            onPurchaseQueryListenerSoftReference.get()?.onPurchaseQueryResult(
                responseCode,
                debugMessage,
                purchases
            )
        }

    }

    /**
     * consume the purchase.
     */
    fun consumePurchase(purchase: Purchase, listener: ConsumeListener?) {
        val onConsumeListenerSoftReference = SoftReference(listener)
        if (billingClient?.isReady == false) {
            LogUtils.log(6, FlagHolder::class.java.simpleName, "consumePurchase: BillingClient is not ready")
            onConsumeListenerSoftReference.get()?.onConsumeResult(
                BillingResponseCode.SERVICE_DISCONNECTED,
                "BillingClient is not ready.",
                purchase
            )
            return
        }

        LogUtils.log(3, FlagHolder::class.java.simpleName, "consumePurchase")
        // Consuming needs only the purchase token; the purchase object itself goes into the
        // callback, so the listener can tell which purchase a result belongs to.
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()

        // The callback object carries the soft reference, the purchase and 0, while
        // acknowledgePurchase passes 1 to the same callback type.
        billingClient?.consumeAsync(consumeParams, PurchaseResponseCallback(onConsumeListenerSoftReference, purchase, 0))

    }

    @JvmStatic
    fun handleConsumeResponse(onConsumeListenerSoftReference: SoftReference<*>, purchase: Purchase, billingResult: BillingResult, purchaseToken: String?) {
            val responseCode = billingResult.responseCode
            val debugMessage = billingResult.debugMessage
            LogUtils.log(
                3,
                FlagHolder::class.java.simpleName,
                "consumePurchase: $responseCode $debugMessage"
            )
            (onConsumeListenerSoftReference.get() as? ConsumeListener)?.onConsumeResult(
                responseCode,
                debugMessage,
                purchase
            )
    }

    /**
     * acknowledge the purchase.
     */
    fun acknowledgePurchase(purchase: Purchase, listener: ConsumeListener?) {
        // Acknowledging reuses ConsumeListener, so callers receive both consume and acknowledge
        // results through onConsumeResult.
        val onConsumeListenerSoftReference = SoftReference(listener)
        if (billingClient?.isReady == false) {
            LogUtils.log(6, FlagHolder::class.java.simpleName, "acknowledgePurchase: BillingClient is not ready")
            onConsumeListenerSoftReference.get()?.onConsumeResult(
                BillingResponseCode.SERVICE_DISCONNECTED,
                "BillingClient is not ready.",
                purchase
            )
            return
        }

        LogUtils.log(3, FlagHolder::class.java.simpleName, "acknowledgePurchase")
        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        billingClient?.acknowledgePurchase(acknowledgePurchaseParams, PurchaseResponseCallback(onConsumeListenerSoftReference, purchase, 1))

    }

    /**
     * Works like handleConsumeResponse and differs only in the label it logs.
     */
    @JvmStatic
    fun handleAcknowledgeResponse(onConsumeListenerSoftReference: SoftReference<*>, purchase: Purchase, billingResult: BillingResult) {
            val responseCode = billingResult.responseCode
            val debugMessage = billingResult.debugMessage
            LogUtils.log(
                3,
                FlagHolder::class.java.simpleName,
                "acknowledgePurchase: $responseCode $debugMessage"
            )
            (onConsumeListenerSoftReference.get() as? ConsumeListener)?.onConsumeResult(
                responseCode,
                debugMessage,
                purchase
            )
    }

    /**
     * Compares this [ProductDetails.PricingPhase] amount with another [ProductDetails.PricingPhase] amount.
     */
    private fun comparePricingPhasesByAmount(thisOffer: ProductDetails.PricingPhase?, otherOffer: ProductDetails.PricingPhase?): Int {
        // Compares in micros, so 4990000 stands for 4.99 in the offer's currency; a null phase
        // counts as 0 and sorts first.
        return (thisOffer?.priceAmountMicros
            ?: 0L).compareTo(otherOffer?.priceAmountMicros ?: 0L)
    }

    /**
     * Compares this [ProductDetails.PricingPhase] price with another [ProductDetails.PricingPhase] price.
     */
    private fun comparePricingPhasesByPrice(thisOffer: ProductDetails.PricingPhase?, otherOffer: ProductDetails.PricingPhase?): Int {
        // Gives the same ordering as comparePricingPhasesByAmount, since both compare
        // priceAmountMicros.
        return (thisOffer?.priceAmountMicros
            ?: 0L).compareTo(otherOffer?.priceAmountMicros ?: 0L)
    }

    /**
     * Compares this [ProductDetails.SubscriptionOfferDetails] with another [ProductDetails.SubscriptionOfferDetails].
     *
     * Compare by offer price, the smallest one at the first.
     */
    private fun compareSubscriptionOffers(thisOffer: ProductDetails.SubscriptionOfferDetails?, otherOffer: ProductDetails.SubscriptionOfferDetails?): Int {
        // Each offer is ranked by its cheapest phase, so an offer with a free phase ranks as cost
        // 0. A null offer, or one with no phases, also counts as 0 and ties with such offers. On
        // ties, minWithOrNull in launchBillingFlow keeps the first of the tied offers.
        val firstPricingPhase: ProductDetails.PricingPhase? =
            thisOffer?.pricingPhases?.pricingPhaseList?.minWithOrNull(Comparator { thisPhase, otherPhase ->
                comparePricingPhasesByAmount(thisPhase, otherPhase)
            })
        val secondPricingPhase: ProductDetails.PricingPhase? =
            otherOffer?.pricingPhases?.pricingPhaseList?.minWithOrNull(Comparator { thisPhase, otherPhase ->
                comparePricingPhasesByPrice(thisPhase, otherPhase)
            })
        return (firstPricingPhase?.priceAmountMicros
            ?: 0L).compareTo(secondPricingPhase?.priceAmountMicros ?: 0L)
    }
}
