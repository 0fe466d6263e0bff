/*
 * Callbacks for the start of a request and for a result carrying string resource ids.
 */
package app.billing

interface IapListener {

    fun onRequest()

    fun onIapResult(code: Int, titleResId: Int, contentResId: Int, croId: String?)

}
