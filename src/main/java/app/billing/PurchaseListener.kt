/*
 * Callbacks for a purchase request's status and its final result with a raw price.
 */
package app.billing

import com.android.billingclient.api.Purchase

interface PurchaseListener {

    fun onPurchaseRequest(code: Int, tips: String?)

    fun onPurchaseResult(code: Int, tips: String?, purchase: Purchase?, priceRaw: String?)

}
