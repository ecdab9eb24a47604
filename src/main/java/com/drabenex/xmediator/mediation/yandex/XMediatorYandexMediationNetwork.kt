/*
 * Connects the Yandex Mobile Ads SDK to the mediation layer by initializing the SDK, building
 * interstitial, rewarded and banner adapters from a raw parameter map, and building server bidder
 * adapters for token requests. Every ad adapter factory turns the map into a YandexParamsModel
 * first. It then pushes that model's consent flags into the SDK-wide MobileAds settings and asks
 * YandexRequestCreator for the request objects. The server bidder factories need the application
 * context stored by initialize or isInitialized, so one of those two must run on an instance
 * before its bidder adapters can be created.
 */
package com.drabenex.xmediator.mediation.yandex

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.api.ConsentUtils
import com.yandex.mobile.ads.banner.BannerAdSize
import com.yandex.mobile.ads.common.AdType
import com.yandex.mobile.ads.common.MobileAds
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers

/**
 * The SDK init flag lives in the companion and is shared by every instance, while the stored
 * context belongs to each instance.
 */
class XMediatorYandexMediationNetwork : MediationNetwork, ServerBidderNetwork {
    private val requestCreator = YandexRequestCreator()
    /**
     * Null until initialize or isInitialized runs on this instance; createServerBidderAdapter
     * returns an Initialization error while it is null.
     */
    private var applicationContext: Context? = null

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        XMediatorLogger.debug(Category.yandex) { "Called #initialize adapter" }
        this.applicationContext = applicationContext

        val paramsModel = YandexParamsModel.createFrom(params)
        // Consent and logging are set before MobileAds.initialize is called, so they are already
        // in place when the SDK starts.
        updatePrivacyPolicies(paramsModel)
        MobileAds.enableLogging(paramsModel.verbose)

        // The continuation is resumed only from the SDK's completion callback, which also sets the
        // shared flag, so isInitialized reports true from then on.
        return wrapCallback(Dispatchers.Main) { continuation ->
            MobileAds.initialize(applicationContext) {
                XMediatorLogger.debug(Category.yandex) { "Adapter initialized" }
                adapterInitialized.set(true)
                continuation.resume(Unit.success())
            }
        }
    }

    /**
     * Reads the shared flag, which this code never clears, so once any instance has finished
     * initialize, every instance reports true. It also stores the context, which is enough to let
     * this instance create server bidder adapters.
     */
    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        this.applicationContext = applicationContext
        return adapterInitialized.get().success()
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        val paramsModel = YandexParamsModel.createFrom(params)
        updatePrivacyPolicies(paramsModel)
        // When the ad unit id is missing, the request creator returns InvalidConfiguration and it
        // is passed through unchanged; otherwise the configuration carries the ad unit and any
        // signal data.
        return when (val requestConfiguration = requestCreator.createAdRequestConfiguration(paramsModel)) {
            is Either.Error -> requestConfiguration.error.error()
            is Either.Success -> {
                val interstitialAdapter = YandexInterstitialAdapter(
                    application = application,
                    adRequestConfiguration = requestConfiguration.value
                )
                interstitialAdapter.success()
            }
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        val paramsModel = YandexParamsModel.createFrom(params)
        updatePrivacyPolicies(paramsModel)
        // Same path as the interstitial factory: parse, apply consent, then build the
        // configuration or return its error.
        return when (val requestConfiguration = requestCreator.createAdRequestConfiguration(paramsModel)) {
            is Either.Error -> requestConfiguration.error.error()
            is Either.Success -> {
                val rewardedAdapter = YandexRewardedAdapter(
                    application = application,
                    adRequestConfiguration = requestConfiguration.value
                )
                rewardedAdapter.success()
            }
        }
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        val paramsModel = YandexParamsModel.createFrom(params)
        updatePrivacyPolicies(paramsModel)
        // Unlike the interstitial and rewarded paths, the banner adapter receives the ad unit id,
        // the size and an AdRequest separately, so the null check on the ad unit id is done here
        // and yields InvalidConfiguration.
        return paramsModel.adUnitId?.let {
            // The caller's width and height are passed straight through as a fixed size.
            val adSize: BannerAdSize =
                BannerAdSize.fixedSize(application, bannerSize.width, bannerSize.height)
            val adRequest = requestCreator.createAdRequest(paramsModel)
            val bannerAdapter = YandexBannerAdapter(
                application = application,
                adUnitId = it,
                adSize = adSize,
                adRequest = adRequest
            )
            bannerAdapter.success()
        } ?: run {
            AdapterLoadError.InvalidConfiguration.error()
        }
    }

    override fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return createServerBidderAdapter(AdType.INTERSTITIAL)
    }

    /**
     * Each format maps to one Yandex AdType, and video bidding uses REWARDED.
     */
    override fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return createServerBidderAdapter(AdType.REWARDED)
    }

    override fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return createServerBidderAdapter(AdType.BANNER)
    }

    private fun createServerBidderAdapter(adType: AdType): Either<AdapterLoadError, ServerBidderAdapter> {
        // Only the stored context is needed, because the token configuration carries just the ad
        // type and the shared mediation parameters, with no ad unit.
        return applicationContext?.let {
            val configuration = requestCreator.createBidderTokenRequestConfiguration(adType)
            YandexServerBidderAdapter(it, configuration).success()
        } ?: run {
            AdapterLoadError.Initialization.error()
        }
    }

    private fun updatePrivacyPolicies(params: YandexParamsModel) {
        XMediatorLogger.debug(Category.yandex) {
            "Updating consent: " +
                    "hasUserConsent=${params.hasUserConsent}, " +
                    "isChildDirected=${params.ageRestrictedUser}, " +
                    "locationConsent=${params.locationConsent}. " +
                    "Consent resolver enabled: ${YandexParamsModel.isConsentResolverEnabled}. " +
                    "AcVendorId: ${params.acVendorId}"
        }

        // With the consent resolver on, user consent comes only from ConsentUtils for the given
        // vendor id and hasUserConsent is ignored. If the vendor id is missing or ConsentUtils
        // returns null, no user consent is sent.
        if (YandexParamsModel.isConsentResolverEnabled == true) {
            params.acVendorId?.let {
                ConsentUtils.hasAcConsent(it)?.let { hasConsent ->
                    MobileAds.setUserConsent(hasConsent)
                }
            }
        } else {
            params.hasUserConsent?.let { MobileAds.setUserConsent(it) }
        }
        // Each flag is sent only when it is non-null, so an absent key sends nothing for that
        // setting.
        params.locationConsent?.let { MobileAds.setLocationConsent(it) }
        params.ageRestrictedUser?.let { MobileAds.setAgeRestrictedUser(it) }
    }

    private companion object {
        /**
         * Set once the SDK reports initialization and never cleared in this code.
         */
        internal val adapterInitialized = AtomicBoolean(false)
    }
}
