/*
 * Holds the JSON envelope Gson reads from keys c, m, d and is_login. Code 0 means success, and any
 * other code becomes a ServerException with that code and message.
 */
package app.http

import com.google.gson.annotations.SerializedName

data class ApiResponse<T>(
    @SerializedName("c") val code: Int,
    @SerializedName("m") val message: String?,
    @SerializedName("d") val data: T?,
    @SerializedName("is_login") private var isLogin: Boolean?){

    fun getLogin(): Boolean? {
        return isLogin
    }

    val isSuccess get() = code == 0

    fun toError(): RequestException? {
        return when(isSuccess){
            true -> null
            else -> ServerException(code, message)
        }
    }

    override fun toString(): String {
        return "Res(c=$code, m=$message, d=$data, isLogin=$isLogin)"
    }
}
