/*
 * Parameterless singleton function object that always returns the fixed text "onDestroy".
 */
package com.drabenex.xmediator.mediation.inmobi

internal object InMobiFullscreenDestroyMessage : () -> String {
    override fun invoke() = "onDestroy"
}
