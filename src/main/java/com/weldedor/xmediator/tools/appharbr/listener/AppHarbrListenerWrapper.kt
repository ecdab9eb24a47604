package com.weldedor.xmediator.tools.appharbr.listener

import com.appharbr.sdk.engine.listeners.AHListener
import com.appharbr.sdk.engine.listeners.AdIncidentInfo
import com.appharbr.sdk.engine.mediators.AHAnalyzeListener
import com.appharbr.sdk.engine.mediators.AdAnalysisResult
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.xmediator.tools.appharbr.appHarbr

/**
 * Wraps our listener so that AppHarbr incidents are forwarded to it.
 *
 * When AppHarbr blocks an ad, we expose that the ad was blocked.
 */
class AppHarbrListenerWrapper(
    private val listener: AdQualityAdMonitorListener,
    private val ad: AdQualityAdInfo,
    private val checkReloadFlag: Boolean = false
) : AHListener, AHAnalyzeListener {
    override fun onAdBlocked(incidentInfo: AdIncidentInfo?) {
        XMediatorLogger.info(Category.appHarbr) { "onAdBlocked: $incidentInfo" }
        if (shouldCallAdBlocked(incidentInfo)) {
            listener.onAdBlocked(ad)
        }
    }

    /**
     * Analysis results are only logged and never reach the listener.
     */
    override fun onAdAnalyzed(result: AdAnalysisResult, info: AdIncidentInfo) {
        XMediatorLogger.debug(Category.appHarbr) { "onAdAnalyzed: $result, $info" }
    }

    // When the reload flag is checked, a block is only reported if AppHarbr asks to load a new ad.
    private fun shouldCallAdBlocked(incidentInfo: AdIncidentInfo?): Boolean {
        // With the constructor default of false, every block is forwarded, including ones with a
        // null incident.
        if (!checkReloadFlag) return true
        // A null incident, or a null shouldLoadNewAd, counts as no reload request, so the block is
        // not reported.
        return incidentInfo?.shouldLoadNewAd == true
    }
}
