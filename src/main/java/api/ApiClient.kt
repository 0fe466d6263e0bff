/*
 * Each call builds a URL-encoded form and wraps it in an HttpRequest to
 * BillingHolder.config.baseUrl plus path. It then runs an HttpConnector task on a shared cached
 * thread pool. callback.onRequest fires on the caller's thread before the request is queued. The
 * reply goes to a ResponseHandler built from the callback, the request context and responseClass.
 * BillingHolder.config must be set before the first call.
 */
package api

import app.http.ApiResponse
import app.http.Callback
import app.http.HttpConnector
import app.http.HttpRequest
import app.http.RequestBody
import app.http.RequestContext
import app.http.ResponseHandler
import com.lambda.common.http.HttpMethod
import holder.BillingHolder
import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.net.URLEncoder
import java.util.concurrent.Executors

/** Posts a form to the purchase backend; the answer reaches the callback on the main thread. */
object ApiClient {

    private val executor = Executors.newCachedThreadPool()

    fun request(path: String, params: Map<String, String>, responseClass: Class<*>, callback: Callback<ApiResponse<Any?>>) {
        // Keys and values are encoded as UTF-8 form data and joined with "&", e.g. {a: "x y", b:
        // "1"} gives "a=x+y&b=1"; an empty map gives an empty body of length 0.
        val form = params.entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
        }.toByteArray()
        val request = HttpRequest(BillingHolder.config.baseUrl + path, HttpMethod.POST, emptyMap<String, String>(),
            RequestBody("application/x-www-form-urlencoded", BufferedInputStream(ByteArrayInputStream(form)), form.size.toLong()))
        callback.onRequest()
        executor.execute(HttpConnector(request).ConnectTask(ResponseHandler(callback, RequestContext(request), responseClass)))
    }
}
