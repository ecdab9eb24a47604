/*
 * Unit checks of how YandexParamsModel parses raw params and how YandexRequestCreator builds
 * requests from them.
 */
package com.drabenex.xmediator.mediation.yandex

import com.drabenex.xmediator.core.domain.core.Either
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class YandexRulesTest {

    @Test
    fun vendorIdIsReadOnlyFromANumericString() {
        // Only a String that parses as a number gives acVendorId. An Int 42 or a non-numeric
        // string gives null.
        assertEquals(42, YandexParamsModel.createFrom(mapOf("ac_vendor_id" to "42")).acVendorId)
        assertNull(YandexParamsModel.createFrom(mapOf("ac_vendor_id" to 42)).acVendorId)
        assertNull(YandexParamsModel.createFrom(mapOf("ac_vendor_id" to "forty")).acVendorId)
    }

    @Test
    fun verboseAcceptsTextAndBoolean() {
        // verbose accepts the string "true" or Boolean true, and it is false when the key is
        // absent.
        assertTrue(YandexParamsModel.createFrom(mapOf("verbose" to "true")).verbose)
        assertTrue(YandexParamsModel.createFrom(mapOf("verbose" to true)).verbose)
        assertFalse(YandexParamsModel.createFrom(emptyMap()).verbose)
    }

    @Test
    fun everyParseRewritesTheResolverFlag() {
        // isConsentResolverEnabled is shared state that every createFrom overwrites. Only Boolean
        // true enables it, so the string "true" turns it back off.
        YandexParamsModel.createFrom(mapOf("adapter_consent_resolver" to true))
        assertEquals(true, YandexParamsModel.isConsentResolverEnabled)
        YandexParamsModel.createFrom(mapOf("adapter_consent_resolver" to "true"))
        assertEquals(false, YandexParamsModel.isConsentResolverEnabled)
    }

    @Test
    fun requestCarriesSignalDataOnlyWhenGiven() {
        val creator = YandexRequestCreator()
        val withSignal = creator.createAdRequestConfiguration(YandexParamsModel.createFrom(mapOf("ad_unit_id" to "u", "signaldata" to "s")))
        assertEquals("s", (withSignal as Either.Success).value.biddingData)
        assertEquals("7.4.0.0", withSignal.value.parameters["adapter_version"])
        val without = creator.createAdRequest(YandexParamsModel.createFrom(mapOf("ad_unit_id" to "u")))
        // Without signaldata, biddingData stays null, while adapter_network_name is still set.
        assertNull(without.biddingData)
        assertEquals("xmediator", without.parameters["adapter_network_name"])
    }
}
