// Stand-in for SafeDK's logger, which BaseView's instrumented startActivity calls: it only logs.
package com.safedk.android.utils

import android.util.Log

object Logger {
    @JvmStatic
    fun d(message: String) {
        Log.d("SafeDK", message)
    }
}
