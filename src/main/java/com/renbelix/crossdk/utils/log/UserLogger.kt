/*
 * Writes logs for SDK users under a public tag, filtered by the log level read from
 * Setting.logLevel on every call, so a change to that setting takes effect from the next message.
 * Error methods log unless the level is NONE, verbose methods log only at VERBOSE, and
 * logResponseStatus maps a response status to one LogMessage text at the matching level.
 */
package com.renbelix.crossdk.utils.log

import android.util.Log
import com.renbelix.crossdk.CrossDKConfig.LOG
import com.renbelix.crossdk.CrossDKConfig.Setting
import com.renbelix.crossdk.network.Response
import com.renbelix.crossdk.utils.log.LogMessage.LOG_API_STATUS_CODE_200
import com.renbelix.crossdk.utils.log.LogMessage.LOG_API_STATUS_CODE_204
import com.renbelix.crossdk.utils.log.LogMessage.LOG_API_STATUS_CODE_401
import com.renbelix.crossdk.utils.log.LogMessage.LOG_API_STATUS_CODE_403
import com.renbelix.crossdk.utils.log.LogMessage.LOG_API_STATUS_CODE_UNKNOWN
import java.io.PrintWriter
import java.io.StringWriter

/**
 * Contains logs to be read by SDK's users
 */
object UserLogger {

    // Tag for logs shown to SDK users
    private const val PUBLIC_TAG = "Renbelix-crossdk"

    fun e(e: Exception) {
            if (userLogLevel != LOG.NONE)
                // The trace is rendered into one string so it is logged as a single entry, trimmed
                // of its trailing newline.
                StringWriter().run {
                    e.printStackTrace(PrintWriter(this))
                    Log.e(PUBLIC_TAG, this.toString().trim())
                }
    }

    fun v(e: Exception) {
            if (userLogLevel == LOG.VERBOSE)
                StringWriter().run {
                    e.printStackTrace(PrintWriter(this))
                    Log.v(PUBLIC_TAG, this.toString().trim())
                }
    }

    fun e(message: String) {
            if (userLogLevel != LOG.NONE) Log.e(PUBLIC_TAG, message)
    }


    fun v(message: String) {
            if (userLogLevel == LOG.VERBOSE) Log.v(PUBLIC_TAG, message)
    }

    /**
     * Get user-defined log level
     */
    private val userLogLevel: LOG get() = Setting.logLevel

    fun logResponseStatus(status : Int?) {
        // The status is compared against the Response constants; a null status or any unlisted
        // value falls to else and logs the unknown-error text at error level.
        when(status) {
            Response.status_200 -> v(LOG_API_STATUS_CODE_200)
            Response.status_204 -> e(LOG_API_STATUS_CODE_204)
            Response.status_401 -> e(LOG_API_STATUS_CODE_401)
            Response.status_403 -> e(LOG_API_STATUS_CODE_403)
            else -> e(LOG_API_STATUS_CODE_UNKNOWN)
        }
    }
}
