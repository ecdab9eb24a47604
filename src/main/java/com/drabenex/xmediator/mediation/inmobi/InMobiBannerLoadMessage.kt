/*
 * Singleton callable with no arguments that always returns the fixed text "onLoad".
 */
package com.drabenex.xmediator.mediation.inmobi

internal object InMobiBannerLoadMessage : () -> String {
    override fun invoke() = "onLoad"
}
