/*
 * Single-method callback receiving a result code, optional tips and the queried ProductDetails.
 */
package app.billing

import com.android.billingclient.api.ProductDetails

fun interface SkuQueryListener {
    fun onSkuQueryResult(code: Int, tips: String?, skuList: List<ProductDetails>)
}
