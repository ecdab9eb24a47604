/*
 * Watches one rewarded ad through AppHarbr, in the same way as the interstitial monitor but with
 * AppHarbr's rewarded types and calls. start swaps ad for an AppHarbr wrapper when the mediation
 * is AdMob or Ad Manager, keeps adInfo.ad otherwise, and registers the result with
 * AppHarbr.addRewardedAd. Later, canShow queries AppHarbr.getRewardedResult for that same object,
 * and getAdToShow unwraps it to the ad the mediation shows. Calling either before start works on
 * adInfo.ad instead.
 */
package com.weldedor.xmediator.tools.appharbr

import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.mediators.admob.rewarded.AHAdMobRewardedAd
import com.appharbr.sdk.engine.mediators.gam.rewarded.AHGamRewardedAd
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityMediation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.xmediator.tools.appharbr.listener.AppHarbrListenerWrapper
import com.weldedor.xmediator.tools.appharbr.utils.AppHarbrToggles
import com.weldedor.xmediator.tools.appharbr.utils.toAdSdk

class RewardedAdMonitor(
    private val adInfo: AdQualityAdInfo,
) : AdQualityAdMonitor {
    /**
     * Holds adInfo.ad until start replaces it with what retrieveAdFor returned.
     */
    private var ad: Any? = adInfo.ad

    override fun start(
        adQualityListener: AdQualityAdMonitorListener,
        mediationListener: Any,
    ): Any {
        XMediatorLogger.debug(Category.appHarbr) { "Starting to monitor rewarded ad: $adInfo" }

        // The reload flag comes from the toggles stored by the last initialize.
        val listener = AppHarbrListenerWrapper(adQualityListener, adInfo, AppHarbrToggles.checkReloadFlag)

        val ad = retrieveAdFor(adInfo)
        if (ad == null) {
            XMediatorLogger.warning(Category.appHarbr) { "Failed to retrieve ad for ${adInfo.mediation}" }
            // Returning the original listener leaves the ad unmonitored but still gives the caller
            // a usable listener.
            return mediationListener
        }

        this.ad = ad

        return AppHarbr.addRewardedAd(
            adInfo.mediation.toAdSdk(),
            ad,
            mediationListener,
            listener,
        ) ?: run {
            // A null from AppHarbr falls back to the listener the mediation passed in.
            XMediatorLogger.warning(Category.appHarbr) { "Failed to add rewarded ad: ${adInfo.mediation}" }
            mediationListener
        }
    }

    override fun canShow(): Boolean {
        // Only a BLOCKED state stops the ad from showing.
        val result = AppHarbr.getRewardedResult(ad)
        return result.adStateResult != AdStateResult.BLOCKED
    }

    override fun <T> getAdToShow(): T? {
        // AdMob and Ad Manager ads are wrapped by AppHarbr; hand out the underlying ad
        val adToShow = when (adInfo.mediation) {
            // A non-wrapper object in ad makes the as? cast, and therefore the returned ad, null.
            AdQualityMediation.ADMOB -> (ad as? AHAdMobRewardedAd)?.adMobRewardedAd
            AdQualityMediation.ADMANAGER -> (ad as? AHGamRewardedAd)?.gamRewardedAd
            else -> ad
        }

        return adToShow as T
    }

    private fun retrieveAdFor(adInfo: AdQualityAdInfo): Any? =
        when (adInfo.mediation) {
            // These branches never return null, so a null result can only come from adInfo.ad in
            // the else branch.
            AdQualityMediation.ADMOB -> AHAdMobRewardedAd()
            AdQualityMediation.ADMANAGER -> AHGamRewardedAd()
            else -> adInfo.ad
        }
}
