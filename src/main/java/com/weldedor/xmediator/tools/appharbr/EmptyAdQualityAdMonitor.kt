/*
 * Implements a do-nothing ad quality monitor: showing is always allowed and no ad is offered.
 */
package com.weldedor.xmediator.tools.appharbr

import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener

internal class EmptyAdQualityAdMonitor : AdQualityAdMonitor {

    override fun canShow(): Boolean = true

    override fun <T> getAdToShow(): T? = null

    override fun start(adQualityListener: AdQualityAdMonitorListener, mediationListener: Any): Any {
        // Hands back the given mediation listener unchanged and ignores the quality listener, so
        // callers keep their own listener.
        return mediationListener
    }
}
