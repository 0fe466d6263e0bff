/*
 * Single-method callback reporting a consume result code, optional tips and the purchase.
 */
package app.billing

import com.android.billingclient.api.Purchase

fun interface ConsumeListener {

    fun onConsumeResult(code: Int, tips: String?, purchase: Purchase?)

}
