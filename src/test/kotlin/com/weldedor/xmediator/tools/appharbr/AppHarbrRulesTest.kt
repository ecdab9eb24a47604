/*
 * Checks, without initializing AppHarbr, the parameter rules of AppHarbrInitParams.createFrom, the
 * block filtering in AppHarbrListenerWrapper, and the mapping from AdQualityMediation to AdSdk.
 * parse assumes success and unwraps the value, so a parse that fails there ends the test with a
 * ClassCastException rather than an assertion message.
 */
package com.weldedor.xmediator.tools.appharbr

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.listeners.AdIncidentInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityMediation
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.xmediator.tools.appharbr.initialization.AppHarbrInitParams
import com.weldedor.xmediator.tools.appharbr.listener.AppHarbrListenerWrapper
import com.weldedor.xmediator.tools.appharbr.utils.toAdSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppHarbrRulesTest {

    private fun parse(params: Map<String, Any>) = (AppHarbrInitParams.createFrom(params) as Either.Success).value

    @Test
    fun apiKeyIsRequiredAndAnyValueIsText() {
        assertEquals(Either.Error(AdapterLoadError.InvalidConfiguration), AppHarbrInitParams.createFrom(emptyMap()))
        // A key that is not a string is turned into text, so 12 becomes "12".
        assertEquals("12", parse(mapOf("api_key" to 12)).apiKey)
    }

    @Test
    fun flagsAreTrueOnlyForTrueInAnyCase() {
        assertTrue(parse(mapOf("api_key" to "k", "test" to "tRuE")).test)
        // Only the word true counts, in any letter case; "yes" is false.
        assertFalse(parse(mapOf("api_key" to "k", "test" to "yes")).test)
        // checkReloadFlag is true by default and is the inverse of check_reload_flag_disabled.
        assertTrue(parse(mapOf("api_key" to "k")).checkReloadFlag)
        assertFalse(parse(mapOf("api_key" to "k", "check_reload_flag_disabled" to "TRUE")).checkReloadFlag)
    }

    @Test
    fun idListsAreTrimmed() {
        // Spaces around each comma-separated entry are dropped, and the network ids become
        // integers.
        val params = parse(mapOf("api_key" to "k", "ignore_house_campaign_creative_ids" to " x ,y", "targeted_networks_ids" to "2 , 4"))
        assertEquals(setOf("x", "y"), params.ignoreHouseCampaignCreativeIds)
        assertEquals(setOf(2, 4), params.targetedNetworksIds)
        // When no network ids are given, the result is null, not an empty set.
        assertNull(parse(mapOf("api_key" to "k")).targetedNetworksIds)
    }

    @Test
    fun customPropertiesComeFirstUnlessDisabled() {
        val custom = mapOf("adapter_mute_ads" to "true")
        // The value in the custom properties map wins over the top-level value.
        assertEquals(true, parse(mapOf("api_key" to "k", "adapter_mute_ads" to "false", "adapter_user_custom_properties" to custom)).muteAds)
        assertEquals(false, parse(mapOf("api_key" to "k", "adapter_mute_ads" to "false", "adapter_user_custom_properties" to custom,
            "adapter_appharbr_user_custom_properties_disabled" to false)).muteAds)
        // With no mute setting at all, muteAds is null, not false.
        assertNull(parse(mapOf("api_key" to "k")).muteAds)
    }

    @Test
    fun reloadCheckFiltersBlockedReports() {
        val info = AdQualityAdInfo(AdType.BANNER, AdQualityMediation.MAX, "ad")
        val reports = mutableListOf<AdQualityAdInfo>()
        val listener = AdQualityAdMonitorListener { reports += it }
        val checking = AppHarbrListenerWrapper(listener, info, checkReloadFlag = true)
        // With the reload check on, a null incident and an incident with shouldLoadNewAd false are
        // both dropped.
        checking.onAdBlocked(null)
        checking.onAdBlocked(AdIncidentInfo(AdSdk.MAX, shouldLoadNewAd = false))
        assertTrue(reports.isEmpty())
        checking.onAdBlocked(AdIncidentInfo(AdSdk.MAX, shouldLoadNewAd = true))
        // A wrapper built without naming the flag reports even a null incident, so the total
        // reaches 2.
        AppHarbrListenerWrapper(listener, info).onAdBlocked(null)
        assertEquals(2, reports.size)
    }

    @Test
    fun mediationMapsToAppHarbrSdk() {
        // Mediations map in declaration order: MAX, LEVELPLAY and ADMOB go to their namesakes, and
        // ADMANAGER goes to GAM.
        assertEquals(listOf(AdSdk.MAX, AdSdk.LEVELPLAY, AdSdk.ADMOB, AdSdk.GAM), AdQualityMediation.entries.map { it.toAdSdk() })
    }
}
