// Stand-in for the AppHarbr ad-quality SDK (no registry here serves it; an ad-quality service is
// not rebuilt). It keeps its configuration and registrations; only blockAd, the example's or a
// test's own call, blocks a registered ad, as AppHarbr does when it finds a bad creative.
package com.appharbr.sdk.engine

import android.content.Context
import com.appharbr.sdk.configuration.AHSdkConfiguration
import com.appharbr.sdk.engine.listeners.AHListener
import com.appharbr.sdk.engine.listeners.AdIncidentInfo
import com.appharbr.sdk.engine.listeners.OnAppHarbrInitializationCompleteListener
import com.appharbr.sdk.engine.mediators.AHAdWrapper
import com.appharbr.sdk.engine.mediators.AHAnalyzeListener
import com.appharbr.sdk.engine.mediators.AdAnalysisResult
import com.appharbr.sdk.engine.mediators.AdLoadCallback

enum class AdStateResult { UNKNOWN, VERIFIED, BLOCKED }

class AdResult(val adStateResult: AdStateResult)

enum class InitializationFailureReason(private val reason: String) {
    MISSING_API_KEY("The API key is missing");

    fun getReadableHumanReason() = reason
}

enum class AdSdk(val id: Int) {
    NONE(0), ADMOB(1), GAM(2), MAX(3), LEVELPLAY(4);

    companion object {
        fun valueFrom(id: Int) = entries.firstOrNull { it.id == id } ?: NONE
        fun valueFrom(name: String) = entries.firstOrNull { it.name.equals(name, ignoreCase = true) } ?: NONE
    }
}

object AppHarbr {
    private class Registration(val adSdk: AdSdk, val ad: Any, val listener: AHListener) {
        var loadedAd: Any? = null
        var blocked = false
    }

    private var initialized = false
    private val registrations = mutableListOf<Registration>()
    var configuration: AHSdkConfiguration? = null
        private set
    var openedDashboard: AdSdk? = null
        private set

    fun initialize(context: Context, configuration: AHSdkConfiguration, listener: OnAppHarbrInitializationCompleteListener) {
        this.configuration = configuration
        initialized = configuration.apiKey.isNotEmpty()
        if (initialized) listener.onSuccess() else listener.onFailure(InitializationFailureReason.MISSING_API_KEY)
    }

    fun isInitialized() = initialized

    fun addInterstitial(adSdk: AdSdk, ad: Any, mediationListener: Any, listener: AHListener) =
        register(adSdk, ad, mediationListener, listener)

    fun addRewardedAd(adSdk: AdSdk, ad: Any, mediationListener: Any, listener: AHListener) =
        register(adSdk, ad, mediationListener, listener)

    fun addBannerView(adSdk: AdSdk, ad: Any, mediationListener: Any, listener: AHListener) =
        register(adSdk, ad, mediationListener, listener)

    fun getInterstitialResult(ad: Any?) = resultOf(ad)

    fun getRewardedResult(ad: Any?) = resultOf(ad)

    /**
     * Only records which network was asked for and shows nothing, whereas AppHarbr's own call
     * opens its integration dashboard.
     */
    fun launchIntegrationDashboard(adSdk: AdSdk) {
        openedDashboard = adSdk
    }

    /** Blocks a registered ad (the registered object or the ad loaded into it) and reports it. */
    fun blockAd(ad: Any, shouldLoadNewAd: Boolean) {
        registrations.filter { it.ad === ad || it.loadedAd === ad }.forEach {
            it.blocked = true
            val incident = AdIncidentInfo(it.adSdk, shouldLoadNewAd)
            (it.listener as? AHAnalyzeListener)?.onAdAnalyzed(AdAnalysisResult.BLOCKED, incident)
            it.listener.onAdBlocked(incident)
        }
    }

    private fun register(adSdk: AdSdk, ad: Any, mediationListener: Any, listener: AHListener): Any? {
        if (!initialized) return null
        val registration = Registration(adSdk, ad, listener)
        registrations += registration
        val loadCallback = mediationListener as? AdLoadCallback
        if (ad !is AHAdWrapper || loadCallback == null) return mediationListener
        return AdLoadCallback { loadedAd ->
            registration.loadedAd = loadedAd
            ad.wrappedAd = loadedAd
            loadCallback.onAdLoaded(loadedAd)
        }
    }

    private fun resultOf(ad: Any?): AdResult {
        val registration = registrations.lastOrNull { it.ad === ad } ?: return AdResult(AdStateResult.UNKNOWN)
        return AdResult(if (registration.blocked) AdStateResult.BLOCKED else AdStateResult.VERIFIED)
    }
}
