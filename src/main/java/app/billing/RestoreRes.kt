/*
 * Gson model of a restore response carrying a croids list and a ttl.
 */
package app.billing

import com.google.gson.annotations.SerializedName

internal data class RestoreRes(

    @SerializedName("croids")
    val croIds: List<String>? = null,

    @SerializedName("ttl")
    val ttl: Int? = null

)
