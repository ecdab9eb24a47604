/*
 * Checks the Yandex mediation network end to end under Robolectric: initialization, consent
 * forwarding, the interstitial, rewarded and banner adapters, configuration errors and bidder
 * tokens. Each test gets a new network and records listener callbacks as strings in events, in
 * call order. It then compares the recorded callbacks with what MobileAds exposes through its
 * requests, ads and flags. Suspending network calls go through runOnMain, so work the network
 * posts to the main thread runs while the call is awaited.
 */
package com.drabenex.xmediator.mediation.yandex

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.adapters.LoadListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedShowListener
import com.weldedor.android.xmediator.core.api.ConsentUtils
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.MobileAds
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.rewarded.RewardedAd
import java.lang.ref.WeakReference
import com.drabenex.xmediator.core.runOnMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class XMediatorYandexMediationNetworkTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val network = XMediatorYandexMediationNetwork()
    /**
     * Both listeners append here in call order, so the assertions check the order of the callbacks
     * as well as their presence.
     */
    private val events = mutableListOf<String>()

    private val loadListener = object : LoadListener {
        override fun onLoaded() { events += "loaded" }
        override fun onFailedToLoad(error: AdapterLoadError) { events += "failed:$error" }
    }
    private val showListener = object : RewardedShowListener {
        override fun onShowed() { events += "shown" }
        override fun onFailedToShow(message: String) { events += "failedToShow" }
        override fun onClicked() { events += "clicked" }
        override fun onDismissed() { events += "dismissed" }
        override fun onEarnedReward() { events += "reward" }
    }

    /**
     * Defaults to verbose so that the SDK logging flag can be checked. Other tests pass their own
     * params.
     */
    private fun initialize(params: Map<String, Any> = mapOf("verbose" to true)) =
        runOnMain { network.initialize(params, app, WeakReference(activity)) }

    @Test
    fun initializeStartsMobileAdsAndReportsInitialized() {
        // A successful initialize returns Either.Success(Unit), and isInitialized then reports
        // true even with empty params.
        assertEquals(Either.Success(Unit), initialize())
        assertTrue(MobileAds.isInitialized)
        assertTrue(MobileAds.isLoggingEnabled)
        assertEquals(Either.Success(true), runOnMain { network.isInitialized(emptyMap(), app) })
    }

    @Test
    fun consentComesFromTheParamsOrFromTheResolver() {
        // Consent values in the params are forwarded directly: has_user_consent false becomes
        // userConsent false, and is_child_directed true becomes ageRestrictedUser true.
        initialize(mapOf("com_drabenex_xmediator_has_user_consent" to false, "com_weldedor_xmediator_is_child_directed" to true))
        assertEquals(false, MobileAds.userConsent)
        assertEquals(true, MobileAds.ageRestrictedUser)

        // ConsentUtils.additionalConsent is global state that the consent resolver reads, so
        // setting it here affects the next adapter creation.
        ConsentUtils.additionalConsent = "1~7.42.99"
        runOnMain {
            // With the resolver enabled, vendor id 42 and the additional-consent string set above,
            // the resolver's answer wins over the false consent in these params, so userConsent
            // ends up true.
            network.createBannerAdapter(BannerSize(320, 50), mapOf("adapter_consent_resolver" to true, "ac_vendor_id" to "42",
                "com_drabenex_xmediator_has_user_consent" to false), app, WeakReference(activity))
        }
        assertEquals(true, MobileAds.userConsent)

        // A missing value leaves the SDK's setting as it was.
        ConsentUtils.additionalConsent = null
        // With neither additionalConsent nor a consent param, both flags keep the values from the
        // earlier steps.
        runOnMain { network.createBannerAdapter(BannerSize(320, 50), mapOf("adapter_consent_resolver" to true, "ac_vendor_id" to "42"), app, WeakReference(activity)) }
        assertEquals(true, MobileAds.userConsent)
        assertEquals(true, MobileAds.ageRestrictedUser)
    }

    @Test
    fun interstitialLoadsForItsRequestAndShows() {
        initialize()
        // The signaldata param must arrive as the request's biddingData, next to the ad unit id.
        val adapter = runOnMain {
            network.createInterstitialAdapter(mapOf("ad_unit_id" to "R-M-1", "signaldata" to "bid-1"), app, WeakReference(activity))
        } as Either.Success
        adapter.value.load(loadListener)
        val request = MobileAds.requests.last() as AdRequestConfiguration
        assertEquals("R-M-1", request.adUnitId)
        assertEquals("bid-1", request.biddingData)
        // The events are asserted right after the click without idling the looper, so show and the
        // click deliver their callbacks synchronously.
        adapter.value.show(activity, showListener)
        (MobileAds.ads.last() as InterstitialAd).click()
        // load gives loaded, show gives shown and dismissed, and the click on the last created ad
        // comes last.
        assertEquals(listOf("loaded", "shown", "dismissed", "clicked"), events)
    }

    @Test
    fun rewardedReportsTheReward() {
        initialize()
        val adapter = runOnMain { network.createRewardedAdapter(mapOf("ad_unit_id" to "R-M-2"), app, WeakReference(activity)) } as Either.Success
        adapter.value.load(loadListener)
        adapter.value.show(activity, showListener)
        (MobileAds.ads.last() as RewardedAd).click()
        // The rewarded flow adds reward between shown and dismissed.
        assertEquals(listOf("loaded", "shown", "reward", "dismissed", "clicked"), events)
    }

    @Test
    fun bannerLoadsItsSizeHandsOverItsViewAndIsDestroyed() {
        initialize()
        // The 320x50 size must reach the loaded ad unchanged.
        val adapter = runOnMain { network.createBannerAdapter(BannerSize(320, 50), mapOf("ad_unit_id" to "R-M-3"), app, WeakReference(activity)) } as Either.Success
        adapter.value.load(loadListener)
        val view = adapter.value.view as BannerAdView
        // The adapter's view is the same object as the SDK's last ad, so the host places the SDK
        // view itself.
        assertSame(MobileAds.ads.last(), view)
        assertEquals(320, view.loadedAdSize!!.width)
        assertEquals(50, view.loadedAdSize!!.height)
        assertEquals("R-M-3", view.loadedAdUnitId)
        adapter.value.destroy()
        assertTrue(view.isDestroyed)
        // destroy marks the view destroyed and adds no callback.
        assertEquals(listOf("loaded"), events)
    }

    @Test
    fun adapterWithoutAdUnitIdIsInvalidConfiguration() {
        // Without ad_unit_id, creation fails with InvalidConfiguration for all three ad types,
        // even before initialize.
        val none = mapOf<String, Any>()
        val weak = WeakReference(activity)
        runOnMain {
            assertEquals(Either.Error(AdapterLoadError.InvalidConfiguration), network.createInterstitialAdapter(none, app, weak))
            assertEquals(Either.Error(AdapterLoadError.InvalidConfiguration), network.createRewardedAdapter(none, app, weak))
            assertEquals(Either.Error(AdapterLoadError.InvalidConfiguration), network.createBannerAdapter(BannerSize(1, 1), none, app, weak))
        }
    }

    @Test
    fun bidderTokensNeedInitializeFirstThenLoadPerAdType() {
        // Before initialize, creating a bidder adapter fails with Initialization.
        assertEquals(Either.Error(AdapterLoadError.Initialization), network.createBannerServerBidderAdapter())
        initialize()
        val tokens = listOf(network.createInterstitialServerBidderAdapter(), network.createVideoServerBidderAdapter(), network.createBannerServerBidderAdapter())
            .map { runOnMain { ((it as Either.Success).value.loadBidderToken() as Either.Success).value } }
        // The part before the first '|' names the ad type. The video adapter yields "rewarded".
        assertEquals(listOf("interstitial", "rewarded", "banner"), tokens.map { it.substringBefore('|') })
        assertTrue(tokens[0].contains("adapter_network_name=xmediator"))
        // Different ad types yield different tokens.
        assertFalse(tokens[0] == tokens[1])
    }
}
