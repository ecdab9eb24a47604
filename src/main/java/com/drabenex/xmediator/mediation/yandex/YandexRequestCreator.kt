/*
 * Builds the Yandex SDK request objects used by the adapters: a full ad request configuration for
 * interstitial and rewarded, a plain ad request for banners, and a bidder token configuration for
 * server bidding. All of them carry the same fixed mediation parameters. The two ad requests also
 * carry the signal data as bidding data when the params have any.
 */
package com.drabenex.xmediator.mediation.yandex

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdType
import com.yandex.mobile.ads.common.BidderTokenRequestConfiguration

class YandexRequestCreator {

    fun createAdRequestConfiguration(params: YandexParamsModel): Either<AdapterLoadError, AdRequestConfiguration> {
        // The ad unit id is required here, so a null id logs a warning and returns
        // InvalidConfiguration instead of a configuration.
        return params.adUnitId?.let { adUnitId ->
            XMediatorLogger.debug(Category.yandex) {
                "Creating ad request configuration. adUnitId: $adUnitId, has signal data: ${params.signalData != null}"
            }
            val adRequestConfiguration = AdRequestConfiguration.Builder(adUnitId)
                .setParameters(mediationParameters)
                .apply {
                    params.signalData?.let {
                        this.setBiddingData(it)
                    }
                }
                .build()
            adRequestConfiguration.success()
        } ?: run {
            XMediatorLogger.warning(Category.yandex) { "Ad unit id is null" }
            AdapterLoadError.InvalidConfiguration.error()
        }
    }

    /**
     * No ad unit or params are needed, because the token request is scoped by ad type alone, so
     * the bidder adapter can be created from just the stored context.
     */
    fun createBidderTokenRequestConfiguration(adType: AdType): BidderTokenRequestConfiguration {
        return BidderTokenRequestConfiguration.Builder(adType)
            .setParameters(mediationParameters)
            .build()
    }

    /**
     * Unlike createAdRequestConfiguration this never fails, because the ad unit id is handed to
     * the banner adapter separately.
     */
    fun createAdRequest(params: YandexParamsModel): AdRequest {
        XMediatorLogger.debug(Category.yandex) {
            "Creating ad request. Has signal data: ${params.signalData != null}"
        }
        return AdRequest.Builder()
            .setParameters(mediationParameters)
            .apply {
                params.signalData?.let {
                    this.setBiddingData(it)
                }
            }
            .build()
    }

    private companion object {
        /**
         * Attached unchanged to every request and token configuration built here; the network name
         * is lowercased, so it is sent as "xmediator".
         */
        private val mediationParameters = mapOf(
            "adapter_version" to "7.4.0.0",
            "adapter_network_name" to "XMediator".lowercase(),
            "adapter_network_sdk_version" to "1.45.0"
        )
    }
}
