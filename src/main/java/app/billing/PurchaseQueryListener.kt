/*
 * Single-method callback delivering a result code, optional tips and the purchases found.
 */
package app.billing

import com.android.billingclient.api.Purchase

fun interface PurchaseQueryListener {

    fun onPurchaseQueryResult(code: Int, tips: String?, purchases: List<Purchase>)

}
