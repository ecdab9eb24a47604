package com.drabenex.xmediator.core

import android.os.Looper
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import org.robolectric.Shadows.shadowOf

/**
 * Runs a suspending call as the host does, without blocking the main thread: work that it
 * dispatches to Dispatchers.Main runs as the main looper idles.
 */
fun <T> runOnMain(block: suspend () -> T): T {
    var result: Result<T>? = null
    block.startCoroutine(Continuation(EmptyCoroutineContext) { result = it })
    while (result == null) shadowOf(Looper.getMainLooper()).idle()
    return result!!.getOrThrow()
}
