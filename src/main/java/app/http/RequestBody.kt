/*
 * Outgoing body: content type, an optional stream to send, and its declared length.
 */
package app.http

import java.io.BufferedInputStream

class RequestBody(val contentType: String?, val stream: BufferedInputStream?, val contentLength: Long)
