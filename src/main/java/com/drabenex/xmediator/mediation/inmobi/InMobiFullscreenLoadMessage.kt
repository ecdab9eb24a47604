/*
 * Parameterless singleton function object that always returns the fixed text "onLoad".
 */
package com.drabenex.xmediator.mediation.inmobi

internal object InMobiFullscreenLoadMessage : () -> String {
    override fun invoke() = "onLoad"
}
