/*
 * An API failure from a nonzero c, with code and message; the no-argument form gives -1 and an
 * empty message.
 */
package app.http

data class ServerException(val code: Int, val msg: String?) :
    RequestException(code, msg){
    constructor(): this(-1, "")

    override fun getErrorMessage(): String? {
        return msg
    }

    override fun toString(): String {
        return "ServerException(c=$code, m=$msg)"
    }

}
