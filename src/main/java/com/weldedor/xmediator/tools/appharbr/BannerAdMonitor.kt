/*
 * Watches a single banner ad by registering the mediation's ad object and listener with
 * AppHarbr.addBannerView in start. No wrapper is involved: the ad from adInfo is both what gets
 * registered and what getAdToShow returns. canShow returns true unconditionally.
 */
package com.weldedor.xmediator.tools.appharbr

import com.appharbr.sdk.engine.AppHarbr
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.xmediator.tools.appharbr.listener.AppHarbrListenerWrapper
import com.weldedor.xmediator.tools.appharbr.utils.toAdSdk

class BannerAdMonitor(
    private val adInfo: AdQualityAdInfo,
) : AdQualityAdMonitor {

    override fun start(
        adQualityListener: AdQualityAdMonitorListener,
        mediationListener: Any,
    ): Any {
        XMediatorLogger.debug(Category.appHarbr) { "Starting to monitor banner ad: $adInfo" }

        // Built without the reload flag that the interstitial and rewarded monitors pass.
        val listener = AppHarbrListenerWrapper(adQualityListener, adInfo)

        val ad = adInfo.ad
        if (ad == null) {
            XMediatorLogger.warning(Category.appHarbr) { "Failed to retrieve ad for ${adInfo.mediation}" }
            // With no ad there is nothing to register, so monitoring is skipped and the mediation
            // listener goes back unchanged.
            return mediationListener
        }

        // The caller gets AppHarbr's returned object when there is one, otherwise the original
        // mediationListener, so start never returns null.
        return AppHarbr.addBannerView(
            adInfo.mediation.toAdSdk(),
            ad,
            mediationListener,
            listener,
        ) ?: run {
            XMediatorLogger.warning(Category.appHarbr) { "Failed to add interstitial ad: ${adInfo.mediation}" }
            mediationListener
        }
    }

    override fun <T> getAdToShow(): T? {
        val ad = adInfo.ad ?: return null

        return ad as T
    }

    override fun canShow(): Boolean {
        return true
    }
}
