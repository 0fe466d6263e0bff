package app.http

import com.google.gson.annotations.SerializedName as c_2

data class ApiResponse<T>(
    @c_2("c") val code: Int,
    @c_2("m") val message: String?,
    @c_2("d") val data: T?,
    @c_2("is_login") private var isLogin: Boolean?){

    fun getLogin(): Boolean? {
        return isLogin
    }

    /**
     * Only code 0 means success, and any other value, negative ones included, is a failure.
     */
    val isSuccess get() = code == 0

    /**
     * Returns null exactly when isSuccess holds.
     */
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
