/*
 * Gson model of a verify response with four nullable flags and a croid; each field stays null when
 * its JSON key is missing.
 */
package app.billing

import com.google.gson.annotations.SerializedName

internal data class VerifyRes(

    @SerializedName("purchased")
    val purchased: Boolean? = null,

    @SerializedName("canceled")
    val canceled: Boolean? = null,

    @SerializedName("pending")
    val pending: Boolean? = null,

    @SerializedName("free_trial")
    val freeTrial: Boolean? = null,

    @SerializedName("croid")
    val croId: String? = null

)
