package app.http

import y3.c_2

data class ApiResponse<T>(
    @c_2("c") private var code: Int,
    @c_2("m") private var message: String?,
    @c_2("d") private var data: T?,
    @c_2("is_login") private var isLogin: Boolean?){

    fun getCode(): Int {
        return code
    }

    fun getData(): T? {
        return data
    }

    fun getMessage(): String? {
        return message
    }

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
