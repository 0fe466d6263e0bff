package app.billing

import com.android.billingclient.api.Purchase

/**
 * Internal, so it is visible only within this module and is not open to outside callers.
 */
internal interface PurchaseListener {

    fun onPurchaseRequest(code: Int, tips: String)

    fun onPurchaseResult(code: Int, tips: String, purchase: Purchase, productId: String)

}
