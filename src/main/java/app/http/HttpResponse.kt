/*
 * Holds one finished exchange with its status, message, headers and raw body. Only 200 to 299
 * succeeds; otherwise error() gives an HttpException with that code and message, e.g. 404.
 */
package app.http

data class HttpResponse(val request: HttpRequest,
                        val code: Int,
                        val message: String,
                        val headers: Map<String, List<String>>,
                        val body: ResponseBody) {

    val isSuccessful get() = code in 200..299

    fun error(): HttpException? {
        return if (isSuccessful) null else
            HttpException(code, message)
    }

    override fun toString(): String {
        return "Response(request=$request, code=$code, message=$message, headers=$headers, responseBody=$body)"
    }

}
