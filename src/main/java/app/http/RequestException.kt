/*
 * Base request failure whose message getErrorMessage returns by default.
 */
package app.http

open class RequestException(c: Int, val m: String?) :
    Exception(m) {

    open fun getErrorMessage(): String? = m

}
