/*
 * Callbacks for a transaction-state check by transaction id and for a purchase verification with
 * extra data.
 */
package app.billing

import com.android.billingclient.api.Purchase

interface VerifyListener {

    fun onTransactionStateResult(code: Int, tips: String?, transactionId: String)

    fun onVerifyResult(code: Int, tips: String?, purchase: Purchase?, extraData: String, extraData2: String?)

}
