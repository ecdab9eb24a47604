/*
 * Singleton callable with no arguments that always returns the fixed text "onDestroy".
 */
package com.drabenex.xmediator.mediation.inmobi

internal object InMobiBannerDestroyMessage : () -> String {
    override fun invoke() = "onDestroy"
}
