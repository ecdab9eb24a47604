/*
 * Singleton usable wherever a () -> String is expected; always returns "onShowed".
 */
package com.drabenex.xmediator.mediation.inmobi

internal object InMobiFullscreenShowedMessage : () -> String {
    override fun invoke() = "onShowed"
}
