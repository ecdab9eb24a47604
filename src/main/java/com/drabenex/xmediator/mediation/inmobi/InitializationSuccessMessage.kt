/*
 * Singleton usable wherever a () -> String is expected, returning the same fixed text.
 */
package com.drabenex.xmediator.mediation.inmobi

internal object InitializationSuccessMessage : () -> String {
    override fun invoke() = "Initialization: success"
}
