/*
 * Drives AppHarbrAdQuality against the AppHarbr object through initialize, monitor, and each
 * monitor's start, getAdToShow and canShow. initialize runs through runOnMain. Its Either result,
 * the configuration AppHarbr stores and the AppHarbrToggles flag together show how the params map
 * was translated. Monitors are checked by the type monitor picks, by the listener start hands
 * back, and by the blocked list that qualityListener fills when AppHarbr.blockAd reports an
 * incident. AppHarbr is a singleton object, so a later initialize in the same test replaces the
 * configuration and toggle left by an earlier one.
 */
package com.weldedor.xmediator.tools.appharbr

import android.app.Application
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.mediators.AdLoadCallback
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityMediation
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityServiceConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.runOnMain
import com.weldedor.xmediator.tools.appharbr.utils.AppHarbrToggles
import com.weldedor.xmediator.tools.appharbr.utils.openIntegrationDashboard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AppHarbrAdQualityTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val quality = AppHarbrAdQuality()
    private val blocked = mutableListOf<AdQualityAdInfo>()
    /**
     * Every ad the quality layer reports as blocked is appended here, in the order of the reports.
     */
    private val qualityListener = AdQualityAdMonitorListener { blocked += it }

    /**
     * initialize is a suspend function; runOnMain runs it and hands back its Either result for the
     * tests to assert on.
     */
    private fun initialize(params: Map<String, Any>) =
        runOnMain { quality.initialize(app, AdQualityServiceConfiguration(params)) }

    @Test
    fun initializeHandsTheParamsToAppHarbr() {
        // The test value "TRUE" counts as true in any letter case. The custom properties map
        // overrides the top-level adapter_mute_ads false with true. The comma lists are split and
        // trimmed, and network ids 1 and 3 become ADMOB and MAX.
        val result = initialize(mapOf("api_key" to "key-1", "test" to "TRUE", "adapter_mute_ads" to "false",
            "adapter_user_custom_properties" to mapOf("adapter_mute_ads" to "true"),
            "ignore_house_campaign_creative_ids" to "a, b", "targeted_networks_ids" to "1, 3", "check_reload_flag_disabled" to "true"))
        assertEquals(Either.Success(Unit), result)
        val configuration = AppHarbr.configuration!!
        assertEquals("key-1", configuration.apiKey)
        assertTrue(configuration.debug!!.isDebug)
        // This true comes from the custom properties map, not from the top-level "false".
        assertEquals(true, configuration.muteAd)
        assertEquals(setOf("a", "b"), configuration.ignoredHouseCampaignCreativeIds)
        assertEquals(listOf(AdSdk.ADMOB, AdSdk.MAX), configuration.targetedNetworks)
        // check_reload_flag_disabled "true" turns the reload check off.
        assertFalse(AppHarbrToggles.checkReloadFlag)
    }

    @Test
    fun initializeWithoutApiKeyTouchesNothing() {
        initialize(mapOf("api_key" to "key-1"))
        val configuration = AppHarbr.configuration
        // A call without api_key must fail with InvalidConfiguration before touching anything: the
        // stored configuration stays the very same instance, and the reload toggle stays true even
        // though this call asked to disable it.
        assertEquals(Either.Error(AdapterLoadError.InvalidConfiguration), initialize(mapOf("check_reload_flag_disabled" to "true")))
        assertSame(configuration, AppHarbr.configuration)
        assertTrue(AppHarbrToggles.checkReloadFlag)
    }

    @Test
    fun failedInitializationGivesInitializationErrorAndEmptyMonitors() {
        // An empty key gets past parameter parsing, but AppHarbr.initialize reports failure for
        // it, which surfaces as Initialization rather than InvalidConfiguration.
        assertEquals(Either.Error(AdapterLoadError.Initialization), initialize(mapOf("api_key" to "")))
        // After a failed initialization, monitor hands out the empty monitor even for a supported
        // type such as interstitial.
        assertTrue(quality.monitor(AdQualityAdInfo(AdType.INTERSTITIAL, AdQualityMediation.MAX, "ad")) is EmptyAdQualityAdMonitor)
    }

    @Test
    fun monitorIsChosenByAdType() {
        initialize(mapOf("api_key" to "key-1"))
        fun monitorFor(type: AdType) = quality.monitor(AdQualityAdInfo(type, AdQualityMediation.MAX, "ad"))
        assertTrue(monitorFor(AdType.INTERSTITIAL) is InterstitialAdMonitor)
        assertTrue(monitorFor(AdType.REWARDED) is RewardedAdMonitor)
        assertTrue(monitorFor(AdType.BANNER) is BannerAdMonitor)
        // Only interstitial, rewarded and banner get a monitor of their own; app open and native
        // fall back to the empty monitor.
        assertTrue(monitorFor(AdType.APP_OPEN) is EmptyAdQualityAdMonitor)
        assertTrue(monitorFor(AdType.NATIVE) is EmptyAdQualityAdMonitor)
    }

    @Test
    fun adMobInterstitialIsWrappedAndHandedOutOnceLoaded() {
        initialize(mapOf("api_key" to "key-1"))
        // The AdMob interstitial is monitored before it is loaded, so no ad object is given.
        val monitor = quality.monitor(AdQualityAdInfo(AdType.INTERSTITIAL, AdQualityMediation.ADMOB, null))
        val loadedByHost = mutableListOf<Any>()
        // start returns a new load callback in place of the host's, and the host's load must go
        // through this returned callback for the ad to be captured.
        val returned = monitor.start(qualityListener, AdLoadCallback { loadedByHost += it }) as AdLoadCallback
        // Nothing is available to show until the load reports an ad.
        assertNull(monitor.getAdToShow<Any>())
        // The loaded ad passes through the returned callback to the host's callback and becomes
        // the ad to show.
        returned.onAdLoaded("admob-interstitial")
        assertEquals(listOf<Any>("admob-interstitial"), loadedByHost)
        assertEquals("admob-interstitial", monitor.getAdToShow<String>())
        assertTrue(monitor.canShow())
        // The block is keyed by the loaded ad, which AppHarbr matches through the ad recorded at
        // load time; after it, canShow turns false.
        AppHarbr.blockAd("admob-interstitial", shouldLoadNewAd = true)
        assertFalse(monitor.canShow())
    }

    @Test
    fun startFallsBackToTheMediationListener() {
        initialize(mapOf("api_key" to "key-1"))
        // A plain object stands for a mediation listener that is not an AdLoadCallback.
        val mediationListener = Any()
        val banner = quality.monitor(AdQualityAdInfo(AdType.BANNER, AdQualityMediation.MAX, "banner-view"))
        // A banner view that is not an AppHarbr wrapper gets the mediation listener back
        // unchanged.
        assertSame(mediationListener, banner.start(qualityListener, mediationListener))
        val noAd = quality.monitor(AdQualityAdInfo(AdType.REWARDED, AdQualityMediation.LEVELPLAY, null))
        // With no ad object, start still returns the mediation listener, and canShow stays true.
        assertSame(mediationListener, noAd.start(qualityListener, mediationListener))
        assertTrue(noAd.canShow())
    }

    @Test
    fun blockedAdIsReportedOnlyWhenAppHarbrAsksForANewAd() {
        initialize(mapOf("api_key" to "key-1"))
        val info = AdQualityAdInfo(AdType.REWARDED, AdQualityMediation.MAX, "max-rewarded")
        quality.monitor(info).start(qualityListener, Any())
        AppHarbr.blockAd("max-rewarded", shouldLoadNewAd = false)
        // The reload check is on by default, so a block that does not ask for a new ad is not
        // reported.
        assertTrue(blocked.isEmpty())
        AppHarbr.blockAd("max-rewarded", shouldLoadNewAd = true)
        // The single report equals the AdQualityAdInfo that was passed to monitor.
        assertEquals(listOf(info), blocked)

        // After re-initializing with the check disabled, even a block with shouldLoadNewAd false
        // is reported, which brings the count to 2.
        initialize(mapOf("api_key" to "key-1", "check_reload_flag_disabled" to "true"))
        quality.monitor(info.copy(ad = "other")).start(qualityListener, Any())
        AppHarbr.blockAd("other", shouldLoadNewAd = false)
        assertEquals(2, blocked.size)
    }

    @Test
    fun dashboardOpensForKnownMediationNamesOnly() {
        openIntegrationDashboard("levelplay")
        // The lowercase name "levelplay" selects LEVELPLAY.
        assertEquals(AdSdk.LEVELPLAY, AppHarbr.openedDashboard)
        openIntegrationDashboard("nowhere")
        // An unknown name opens no dashboard, so the earlier value remains; a message is logged
        // under NW-APPHARBR instead.
        assertEquals(AdSdk.LEVELPLAY, AppHarbr.openedDashboard)
        assertTrue(ShadowLog.getLogsForTag("NW-APPHARBR").any { it.msg.contains("nowhere is invalid") })
    }
}
