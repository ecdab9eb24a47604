// Stand-in for the XMediator core SDK's logger (the host's, not to be had here).
package com.drabenex.xmediator.core.utils.logging

import android.util.Log

class Category(val name: String) {
    companion object
}

object XMediatorLogger {
    fun debug(category: Category, message: () -> String) = Log.d(category.name, message())
    fun info(category: Category, message: () -> String) = Log.i(category.name, message())
    fun warning(category: Category, message: () -> String) = Log.w(category.name, message())
    fun error(category: Category, message: () -> String) = Log.e(category.name, message())
}
