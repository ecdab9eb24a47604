/*
 * Sends one HTTP request per Request object and hands the outcome to a listener on the main
 * thread. A caller builds a Request with the chained url, header and body setters, then calls
 * execute, which stores the listener and starts a RequestTask on a new background thread. The task
 * opens the connection, sends the method, headers and optional JSON body, reads the status and the
 * matching stream into a Response, and disconnects in every case. A response and an IOException
 * both come back through sendResponse, which posts to the main looper.
 */
package com.renbelix.crossdk.network

import android.os.Handler
import android.os.Looper
import com.renbelix.crossdk.exception.NetworkException
import com.renbelix.crossdk.utils.log.DebugLogger
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection

internal object HttpClient {

    private const val TLS_PROTOCOL = "TLSv1.2"

    class Request(internal val method: String) {
        internal var uri: String? = null
        internal val headers = linkedMapOf<String, String>()
        internal var body: JSONObject? = null
        private var responseListener: OnResponseListener? = null
        /**
         * Priority 0 is Android's default thread priority, so request threads run at normal
         * priority.
         */
        private var threadExecutor = ThreadExecutor().setPriority(0)

        fun url(uri: String): Request {
            this.uri = uri
            return this
        }

        /**
         * A null value sends no header.
         */
        fun header(name: String, value: String?): Request {
            value?.let { headers[name] = it }
            return this
        }

        fun body(body: JSONObject): Request {
            this.body = body
            return this
        }

        /**
         * The posted block reads responseListener when it runs, so each outcome goes to whichever
         * listener is stored at that moment.
         */
        fun execute(listener: OnResponseListener) {
            this.responseListener = listener
            threadExecutor.execute(RequestTask(this))
        }

        /**
         * Posts the outcome to the main looper, as the downloaders do.
         */
        fun sendResponse(response: Response?, exception: NetworkException?) {
            Handler(Looper.getMainLooper()).post {
                if (response != null) {
                    responseListener?.onResponse(response)
                } else {
                    responseListener?.onFailure(exception ?: NetworkException("No response"))
                }
            }
        }
    }

    class RequestTask(private val req: Request) : Runnable {

        override fun run() {
            try {
                val connection = URL(req.uri).openConnection() as HttpURLConnection
                try {
                    if (connection is HttpsURLConnection) {
                        // The socket factory has to be in place before anything makes the
                        // connection connect, so it is set before the method, headers and body.
                        connection.sslSocketFactory = HttpUtils.createSocketFactory(listOf(TLS_PROTOCOL))
                    }
                    connection.requestMethod = req.method
                    // Headers are sent in the order they were added, because the map is a linked
                    // map.
                    req.headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
                    req.body?.let { body ->
                        connection.doOutput = true
                        // This is set after the custom headers, so it replaces any Content-Type
                        // passed through header().
                        connection.setRequestProperty("Content-Type", "application/json")
                        // doOutput must be true before outputStream is requested. The body has to
                        // be written before responseCode, because reading the status sends the
                        // request.
                        connection.outputStream.use { it.write(body.toString().toByteArray()) }
                    }
                    // An unreachable host throws an IOException here or earlier, which leads to
                    // the failure branch.
                    val status = connection.responseCode
                    // An error status carries its body on the error stream.
                    val stream = if (status < HttpURLConnection.HTTP_BAD_REQUEST) connection.inputStream else connection.errorStream
                    // errorStream can be null when there is no body, which gives an empty array
                    // rather than a failure. For example, a 404 with no body yields zero bytes and
                    // status 404.
                    val data = stream?.use { it.readBytes() } ?: ByteArray(0)
                    req.sendResponse(Response(data, status, connection.responseMessage ?: "", connection.headerFields), null)
                } finally {
                    connection.disconnect()
                }
            } catch (e: IOException) {
                DebugLogger.e(e)
                req.sendResponse(null, NetworkException(e.toString()))
            }
        }
    }
}
