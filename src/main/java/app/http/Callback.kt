/*
 * Receives a request's outcome: an optional start hook, then success or a RequestException.
 */
package app.http

interface Callback<in T : Any?> {

    fun onRequest() {}
    fun onSuccess(response: T)
    fun onError  (e: RequestException )

}
