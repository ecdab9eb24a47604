/*
 * Downloads a video from a URL into a single file in the app's cache directory and reports the
 * file to a listener. init must run first to store the Context weakly, since clearCache and
 * RequestTask read it. A Request holds the URL and, on execute, hands a RequestTask to its own
 * ThreadExecutor. The task streams the response into the cache file and calls sendResponse, which
 * posts the outcome to the main looper for the listener.
 */
package com.renbelix.crossdk.network

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.renbelix.crossdk.utils.log.DebugLogger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL

object VideoDownloader {

    private const val BUFFER_SIZE = 1024
    /**
     * Every download writes to this same name, so each one replaces the file left by the one
     * before.
     */
    private const val FILE_NAME = "promo.mp4"

    /**
     * Held weakly so this object does not keep the Context alive. Reading it before init throws
     * because it is lateinit.
     */
    internal lateinit var context: WeakReference<Context>

    internal fun init(context: Context) {
        this.context = WeakReference(context)
    }

    internal fun clearCache(){
        // If the Context has already been collected, nothing is deleted.
        context.get()?.let {
            val file = File(it.cacheDir,FILE_NAME);
            if(file.exists()){
                file.delete()
            }
        }
    }

    class Request {
        internal var uri: String? = null
        private var videoDownloaderListener: VideoDownloadListener? = null
        private var threadExecutor = ThreadExecutor().setPriority(0)

        /**
         * Returns this Request so the call can be chained to execute.
         */
        fun url(uri: String?): Request {
            this.uri = uri
            return this
        }

        fun execute(listener: VideoDownloadListener) {
            this.videoDownloaderListener = listener
            threadExecutor.execute(RequestTask(this))
        }

        fun sendResponse(file: File?, exception: IOException?) {
            // A non-null file means success; otherwise the exception goes to onFailure.
            Handler(Looper.getMainLooper()).post {
                file?.let {
                    videoDownloaderListener?.onResponse(it)
                    DebugLogger.v("VideoDownloader sendResponse: success")
                } ?: run {
                    videoDownloaderListener?.onFailure(exception)
                    DebugLogger.v("VideoDownloader sendResponse: failure")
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

                val stream_in = connection.inputStream

                val file_out = File(context.get()?.cacheDir, FILE_NAME)
                if (!file_out.exists()) {
                    file_out.createNewFile()
                }

                // FileOutputStream truncates any earlier content of the file before the copy
                // starts.
                val stream_out: OutputStream = FileOutputStream(file_out)
                val buffer = ByteArray(BUFFER_SIZE)
                var bufferLength = 0

                // The loop ends at -1 (end of stream). A read can return fewer than BUFFER_SIZE
                // bytes, so only bufferLength bytes are written.
                while (stream_in.read(buffer).also { bufferLength = it } != -1) {
                    stream_out.write(buffer, 0, bufferLength)
                }

                stream_out.close()
                stream_in.close()

                req.sendResponse(file_out, null)

            } catch (e: IOException) {
                DebugLogger.e(e.toString())
                req.sendResponse(null, e)
            } finally {
                connection?.disconnect()
            }

        }
    }

}
