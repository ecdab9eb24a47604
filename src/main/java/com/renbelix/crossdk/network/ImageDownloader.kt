/*
 * Downloads an image from a URL and decodes it into a Bitmap. A Request stores the URL. execute
 * keeps the listener and hands a RequestTask to the request's own ThreadExecutor. The task opens
 * the connection, decodes the stream and calls sendResponse. sendResponse posts the result to the
 * main looper, so listener callbacks run on the main thread.
 */
package com.renbelix.crossdk.network

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import com.renbelix.crossdk.utils.log.DebugLogger
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object ImageDownloader {

    class Request {
        internal var uri: String? = null
        private var imageDownloaderListener: ImageDownloadListener? = null
        private var threadExecutor = ThreadExecutor().setPriority(0)

        /**
         * Returns the same Request so that url(...).execute(...) can be chained.
         */
        fun url(uri: String?): ImageDownloader.Request {
            this.uri = uri
            return this
        }

        fun execute(listener: ImageDownloadListener) {
            this.imageDownloaderListener = listener
            threadExecutor.execute(RequestTask(this))
        }

        fun sendResponse(bitmap: Bitmap?, exception: IOException?) {

            Handler(Looper.getMainLooper()).post {
                if (bitmap != null) {
                    imageDownloaderListener?.onResponse(bitmap)
                    DebugLogger.v("Image sendResponse: success")
                } else {
                    imageDownloaderListener?.onFailure(exception)
                    DebugLogger.v("Image sendResponse: failure")
                }
            }
        }
    }

    class RequestTask(private val req: Request) : Runnable {

        override fun run() {
            val url: URL
            var connection: HttpURLConnection? = null

            try {
                // A null or malformed uri throws here and is reported as a failure.
                url = URL(req.uri)
                //net work call should be done in a worker thread
                connection = url.openConnection() as HttpURLConnection
                connection.doInput = true
                connection.connect()

                // decodeStream gives null when the bytes cannot be decoded, and that reaches the
                // listener as onFailure(null).
                val bitmap = BitmapFactory.decodeStream(connection.inputStream)

                req.sendResponse(bitmap, null)

            } catch (e: IOException) {
                req.sendResponse(null, e)
            } finally {
                // Runs on success and on failure alike, releasing the connection after the stream
                // is read.
                connection?.disconnect()
            }

        }
    }

}
