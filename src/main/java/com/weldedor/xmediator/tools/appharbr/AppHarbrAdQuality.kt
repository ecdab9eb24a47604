/*
 * Connects the AppHarbr ad-quality SDK to the mediation core. initialize parses the configuration
 * parameters, stores feature toggles and starts the SDK. monitor then returns a per-ad monitor
 * chosen by ad type: interstitial, rewarded and banner ads get AppHarbr-backed monitors. App open,
 * native and unknown types get an EmptyAdQualityAdMonitor, and so does every type while the SDK
 * reports itself uninitialized. monitor relies on initialize having finished, because it asks
 * AppHarbr.isInitialized() on each call rather than keeping its own flag.
 */
package com.weldedor.xmediator.tools.appharbr

import android.content.Context
import com.appharbr.sdk.engine.AppHarbr
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityServiceConfiguration
import com.drabenex.xmediator.core.domain.adquality.domain.service.AdQualityService
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.xmediator.tools.appharbr.initialization.AppHarbrInitParams
import com.weldedor.xmediator.tools.appharbr.initialization.AppHarbrInitializer
import com.weldedor.xmediator.tools.appharbr.utils.AppHarbrToggles

class AppHarbrAdQuality : AdQualityService {
    override val sdkVersion: String = "2.32.0"
    override val adapterVersion: String = "2.32.0.1"

    override suspend fun initialize(
        applicationContext: Context,
        configuration: AdQualityServiceConfiguration,
    ): Either<AdapterLoadError, Unit> {
        XMediatorLogger.info(Category.appHarbr) { "Called AppHarbrAdQualityService#initialize for SDK version $sdkVersion and adapter version $adapterVersion" }
        // A parsing failure comes back as the Either error, and neither the toggles nor the SDK
        // are touched.
        return when (val result = AppHarbrInitParams.createFrom(configuration.params)) {
            is Either.Error -> result.error.error()
            is Either.Success -> {
                val initParams = result.value
                // Toggles are stored before the initializer runs, so they stay set even if SDK
                // initialization fails. The interstitial and rewarded monitors later read
                // checkReloadFlag from them.
                AppHarbrToggles.readFrom(initParams)
                AppHarbrInitializer.initialize(initParams, applicationContext)
            }
        }
    }

    /**
     * The check runs on every call, so an ad requested before the SDK finishes starting keeps an
     * empty monitor for its whole life.
     */
    override fun monitor(ad: AdQualityAdInfo): AdQualityAdMonitor =
        if (AppHarbr.isInitialized()) {
            when (ad.adType) {
                AdType.INTERSTITIAL -> InterstitialAdMonitor(ad)
                AdType.REWARDED -> RewardedAdMonitor(ad)
                AdType.BANNER -> BannerAdMonitor(ad)
                AdType.APP_OPEN -> {
                    XMediatorLogger.info(Category.appHarbr) { "Empty monitor for unsupported app open" }
                    EmptyAdQualityAdMonitor()
                }

                AdType.NATIVE -> {
                    XMediatorLogger.info(Category.appHarbr) { "Empty monitor for unsupported Native" }
                    EmptyAdQualityAdMonitor()
                }
                else -> {
                    XMediatorLogger.info(Category.appHarbr) { "Empty monitor for unknown ad type: ${ad.adType}" }
                    EmptyAdQualityAdMonitor()
                }
            }
        } else {
            XMediatorLogger.info(Category.appHarbr) { "AppHarbr not initialized, returning empty monitor for ad: $ad" }
            EmptyAdQualityAdMonitor()
        }
}
