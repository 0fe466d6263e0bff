/*
 * Turns the raw HttpResponse from ConnectTask into a parsed ApiResponse for the delegate.
 * onRequest and onError pass straight through. onSuccess decodes the body as UTF-8 JSON into an
 * ApiResponse of responseClass and records is_login when present. It then calls the delegate's
 * onSuccess or onError.
 */
package app.http

import com.google.gson.reflect.TypeToken
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.lambda.common.utils.utilcode.util.LogUtils
import java.nio.charset.Charset

class ResponseHandler(
                      private val delegate: Callback<ApiResponse<Any?>>,
                      private val source: RequestContext,
                      private val responseClass: Class<*>): Callback<Any?> {

    override fun onError(e: RequestException) {
        delegate.onError(e)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(p: Any?) {
        // Any value other than an HttpResponse throws ClassCastException here.
        val response = p as HttpResponse
        LogUtils.log(3, source.javaClass.name, "onResponse response: $response")

        if (response.isSuccessful){
            // Builds ApiResponse<responseClass> so that Gson fills d with that class; only
            // JsonParseException is caught below.
            val type = TypeToken.getParameterized(ApiResponse::class.java, responseClass).type
            val res = try {
                Gson().fromJson<ApiResponse<Any?>?>(String(response.body.bytes ?: ByteArray(0), Charset.forName("utf-8")), type)
            } catch (e: JsonParseException) {
                null
            }
            LogUtils.log(3, source.javaClass.name, "res: $res")
            // Only c == 0 counts as success, even when the HTTP status is 2xx. An empty or
            // unreadable body is a failure with the HTTP status.
            if (res == null) {
                delegate.onError(HttpException(response.code, response.message))
            } else if (res.isSuccess){
                // A missing is_login leaves UserPrefs as it was; true or false overwrites it
                // before the delegate runs.
                res.getLogin()?.let {
                    UserPrefs.isLogin = it
                }
                delegate.onSuccess(res)
            }else{
                delegate.onError(res.toError() ?: ServerException(res.code, res.message))
            }
        }else{
            // ConnectTask sends non-2xx responses to onError, so this branch only covers a non-2xx
            // response passed here directly.
            delegate.onError(response.error() ?: HttpException(response.code, response.message))
        }
    }

    override fun onRequest() {
        delegate.onRequest()
    }

}
