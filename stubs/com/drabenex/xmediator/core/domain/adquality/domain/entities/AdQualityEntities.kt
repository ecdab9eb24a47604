// Stand-in for the XMediator core SDK's ad-quality entities (the host's, not to be had here).
package com.drabenex.xmediator.core.domain.adquality.domain.entities

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

enum class AdQualityMediation { MAX, LEVELPLAY, ADMOB, ADMANAGER }

data class AdQualityAdInfo(val adType: AdType, val mediation: AdQualityMediation, val ad: Any?)

data class AdQualityServiceConfiguration(val params: Map<String, Any>)

fun interface AdQualityAdMonitorListener {
    fun onAdBlocked(adInfo: AdQualityAdInfo)
}

interface AdQualityAdMonitor {
    /** Returns the listener that the host hands to the mediation's load or show call. */
    fun start(adQualityListener: AdQualityAdMonitorListener, mediationListener: Any): Any
    fun <T> getAdToShow(): T?
    fun canShow(): Boolean
}
