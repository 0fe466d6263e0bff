/*
 * Lists the two HTTP request methods, GET and POST.
 */
package com.lambda.common.http

enum class HttpMethod { GET, POST }
