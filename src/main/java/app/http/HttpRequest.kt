package app.http

import com.lambda.common.http.HttpMethod

/**
 * headers is not stored, so it never reaches the connection.
 */
class HttpRequest(val url: String, val method: HttpMethod, headers: Map<*, *>, val body: RequestBody?)
