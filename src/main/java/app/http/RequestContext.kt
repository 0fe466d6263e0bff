/*
 * Wraps an HttpRequest; ResponseHandler logs under this class's name.
 */
package app.http

class RequestContext(val request: HttpRequest)
