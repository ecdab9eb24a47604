// Stand-in for the XMediator core SDK's callback helper (the host's, not to be had here).
package com.drabenex.xmediator.core.utils

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.withContext

class CallbackContinuation<T> internal constructor(private val continuation: Continuation<T>) {
    fun resume(value: T) = continuation.resume(value)
}

/** Runs block in context and suspends until the continuation handed to it is resumed. */
suspend fun <T> wrapCallback(context: CoroutineContext, block: (CallbackContinuation<T>) -> Unit): T =
    withContext(context) {
        suspendCoroutine { block(CallbackContinuation(it)) }
    }
