/*
 * Gson model holding one nullable ok flag, which stays null when its key is absent.
 */
package app.billing

import com.google.gson.annotations.SerializedName

internal data class TransactionStateRes(
    @SerializedName("ok") val ok: Boolean? = null
)
