/*
 * Runs one HttpRequest over HttpURLConnection and reports the outcome to a Callback of
 * HttpResponse. openConnection sets up the connection and writes any body. ConnectTask, a Runnable
 * bound to the outer request, then reads the status, headers and whole body into memory. It posts
 * onSuccess for a 2xx status and onError otherwise, and any exception becomes an HttpException
 * with code 500.
 */
package app.http

import com.lambda.common.http.HttpMethod
import com.torvotia.general.utils.ThreadUtils
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class HttpConnector(private val request: HttpRequest) {

    companion object {

        fun openConnection(h: HttpRequest): HttpURLConnection {
            val connection = URL(h.url).openConnection() as HttpURLConnection

            // POST turns on both directions so a body can be written and the reply read.
            if (h.method == HttpMethod.POST) {
                connection.doInput = true
                connection.doOutput = true
            }

            connection.requestMethod = h.method.name
            // Both timeouts are in milliseconds, so 20 seconds each.
            connection.connectTimeout = 20000
            connection.readTimeout = 20000
            connection.instanceFollowRedirects = true



            h.body?.contentType?.also{
                connection.setRequestProperty("content-type", it)
            }
            // content-length is set only for a positive length; a length of 0 or a missing body
            // sends none.
            if ((h.body?.contentLength ?: 0) > 0){
                connection.setRequestProperty("content-length",  h.body?.contentLength.toString())
            }

            // Getting the output stream connects, so the body is sent here in 8 KiB chunks before
            // openConnection returns, and the later connect() call is then ignored.
            if (h.body?.stream != null) BufferedOutputStream(connection.outputStream).use { out ->
                val buf = ByteArray(8192)
                var cnt: Int
                while (h.body?.stream?.read(buf).also { cnt = it ?: -1 } != -1) {
                    out.write(buf, 0, cnt)
                }
                out.flush()
            }

            return connection
        }
    }

    /**
     * Every path, exceptions included, ends in exactly one callback through
     * ThreadUtils.runOnUiThread.
     */
    inner class ConnectTask (private val callback: Callback<HttpResponse>) : Runnable {
        override fun run() {
            try {
                val connection = openConnection(request)

                // A connection 连接
                connection.connect()
                // B 响应
                val code = connection.responseCode
                val message = connection.responseMessage
                val headers = connection.headerFields
                // A 4xx or 5xx answer has its body on the error stream; the input stream throws.
                val body = if (code >= 400) connection.errorStream else connection.inputStream

                // bytes stays null when the error stream is null, as for an error status with no
                // body.
                var bytes: ByteArray? = null
                if (body != null) {
                    var swapStream: ByteArrayOutputStream? = null
                    try {
                        val stream = ByteArrayOutputStream()
                        val buff = ByteArray(1024 * 8)
                        var rc: Int
                        // Reads 8 KiB at a time until read returns -1, so the whole response is
                        // held in memory.
                        while (body.read(buff, 0, 1024 * 8).also { rc = it } != -1) {
                            stream.write(buff, 0, rc)
                        }
                        swapStream = stream
                    } catch (e: IOException) {
                        e.printStackTrace()
                    } finally {
                        // 关闭输入流
                        try {
                            // Runs in finally, so the stream is closed whether the copy finished
                            // or threw.
                            body.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                    // A failed read leaves no stream, which ends in the error callback below
                    bytes = swapStream!!.toByteArray()
                }

                val data = HttpResponse(request, code, message, headers, ResponseBody(bytes))

                // Only 200 to 299 counts as success. A 404 with a JSON body still goes to onError
                // as HttpException(404, message), and its bytes are not passed on.
                if (data.isSuccessful){
                    ThreadUtils.runOnUiThread { callback.onSuccess(data) }
                }else{
                    ThreadUtils.runOnUiThread { callback.onError(data.error() ?: HttpException()) }
                }

            } catch (e: Exception) {
                e.printStackTrace()
                // A timeout after 20 seconds arrives here as HttpException(500, e.toString()).
                ThreadUtils.runOnUiThread { callback.onError(HttpException(500, e.toString())) }
            }
        }
    }

}
