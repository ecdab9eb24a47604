/*
 * Starts the AppHarbr SDK from parsed AppHarbrInitParams and reports the outcome as an Either.
 * initialize turns the params into an SDK configuration and passes it to AppHarbr.initialize. It
 * then suspends the calling coroutine until the SDK's completion listener fires, so callers get a
 * result only after the SDK has answered. The listener maps success to Unit and any failure reason
 * to an Initialization error, logging the reason.
 */
package com.weldedor.xmediator.tools.appharbr.initialization

import android.content.Context
import com.appharbr.sdk.configuration.AHSdkConfiguration
import com.appharbr.sdk.configuration.AHSdkDebug
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.InitializationFailureReason
import com.appharbr.sdk.engine.listeners.OnAppHarbrInitializationCompleteListener
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.weldedor.xmediator.tools.appharbr.appHarbr
import kotlin.coroutines.coroutineContext

internal object AppHarbrInitializer {

    suspend fun initialize(
        initParams: AppHarbrInitParams,
        applicationContext: Context
    ): Either<out AdapterLoadError, Unit> {
        XMediatorLogger.info(Category.appHarbr) {"Will initialize AppHarbr SDK with params: $initParams)" }
        // wrapCallback suspends here and hands the listener a continuation; each listener path
        // resumes it exactly once with its own result.
        return wrapCallback(coroutineContext) { safeContinuation ->
            AppHarbr.initialize(
                applicationContext,
                toAppHarbrConfiguration(initParams),
                object : OnAppHarbrInitializationCompleteListener {
                    override fun onSuccess() {
                        XMediatorLogger.info(Category.appHarbr) { "AppHarbr SDK initialized successfully" }
                        safeContinuation.resume(Unit.success())
                    }

                    // The specific reason is only logged, so callers see the same Initialization
                    // error whatever the reason.
                    override fun onFailure(reason: InitializationFailureReason) {
                        XMediatorLogger.error(Category.appHarbr) { "AppHarbr SDK initialization failed: ${reason.getReadableHumanReason()}" }
                        safeContinuation.resume(AdapterLoadError.Initialization.error())
                    }
                }
            )
        }
    }

    /**
     * The api key and test flag are always set. Each nullable setting is applied to the same
     * builder only when it is non-null, so an absent key adds no builder call at all.
     */
    private fun toAppHarbrConfiguration(params: AppHarbrInitParams): AHSdkConfiguration {
        XMediatorLogger.debug(Category.appHarbr) { "AppHarbrInitParams: $params" }

        val configBuilder = AHSdkConfiguration.Builder(params.apiKey)
            .withDebugConfig(AHSdkDebug(params.test))

        params.muteAds?.let { muteAds ->
            configBuilder.withMuteAd(muteAds)
        }

        params.ignoreHouseCampaignCreativeIds?.let { ignoreHouseCampaignCreativeIds ->
            configBuilder.withIgnoreHouseCampaignCreativeIds(ignoreHouseCampaignCreativeIds)
        }

        // Each integer id is converted with AdSdk.valueFrom and the array is spread into the
        // vararg call, so {3, 7} passes two networks.
        params.targetedNetworksIds?.let { adNetworkIds ->
            configBuilder.withTargetedNetworks(
                *adNetworkIds.map { id -> AdSdk.valueFrom(id) }.toTypedArray()
            )
        }

        return configBuilder.build()
    }
}
