package app.http

data class HttpException(val code: Int, val message2: String?) :
    RequestException(code, message2){
    /**
     * The no-argument form gives code -1 and an empty message.
     */
    constructor(): this(-1, "")

    override fun getErrorMessage(): String? {
        return message2
    }

    override fun toString(): String {
        return "HttpException(c=$code, m=$message2)"
    }

}
