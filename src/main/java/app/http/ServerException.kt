package app.http

data class ServerException(val code: Int, val message3: String?) :
    RequestException(code, message3){
    /**
     * The no-argument form gives code -1 and an empty message.
     */
    constructor(): this(-1, "")

    override fun getErrorMessage(): String? {
        return message3
    }

    override fun toString(): String {
        return "ServerException(c=$code, m=$message3)"
    }

}
