/*
 * Writes internal debug lines under a fixed tag, but only while the private isLoggingEnabled flag
 * is true; with the flag false, as initialized, every method does nothing.
 */
package com.renbelix.crossdk.utils.log

import android.util.Log
import java.io.PrintWriter
import java.io.StringWriter

/**
 * Logs SDK debug messages
 */
object DebugLogger {

    // Tag for internal debug logs
    private const val DEV_TAG = "crossdk-dev-tag"

    private var isLoggingEnabled = false

    fun e(e: Exception) {
            // The stack trace is printed into a StringWriter so the whole trace goes out as one
            // log entry, trimmed of its trailing newline.
            if (isLoggingEnabled) StringWriter().run {
                e.printStackTrace(PrintWriter(this))
                Log.e(DEV_TAG, this.toString().trim())
            }
    }

    fun v(e: Exception) {
            if (isLoggingEnabled) StringWriter().run {
                e.printStackTrace(PrintWriter(this))
                Log.v(DEV_TAG, this.toString().trim())
            }
    }

    fun e(message: String) {
            if (isLoggingEnabled) Log.e(DEV_TAG, message)
    }

    fun v(message: String) {
            if (isLoggingEnabled) Log.v(DEV_TAG, message)
    }

}
