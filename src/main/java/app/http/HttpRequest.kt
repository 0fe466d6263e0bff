package app.http

import com.lambda.common.http.HttpMethod

/**
 * headers0 is not stored, so it never reaches the connection.
 */
class HttpRequest(val url: String, val method: HttpMethod, headers0: Map<*, *>, val body: RequestBody?)
