/*
 * Turns the untyped mediation parameter map into typed settings, where values of the wrong type
 * become null rather than failing. Each parse also overwrites the shared consent resolver switch
 * that updatePrivacyPolicies reads.
 */
package com.drabenex.xmediator.mediation.yandex

class YandexParamsModel(
    val verbose: Boolean,
    val acVendorId: Int?,
    val hasUserConsent: Boolean?,
    val ageRestrictedUser: Boolean?,
    val locationConsent: Boolean?,
    val adUnitId: String?,
    val signalData: String?
) {

    companion object {
        private const val KEY_VERBOSE = "verbose"
        private const val AC_VENDOR_ID_KEY = "ac_vendor_id"
        private const val KEY_USER_CONSENT = "com_drabenex_xmediator_has_user_consent"
        private const val KEY_AGE_RESTRICTED_USER = "com_weldedor_xmediator_is_child_directed"
        private const val KEY_AD_UNIT_ID = "ad_unit_id"
        private const val KEY_SIGNAL_DATA = "signaldata"

        private const val KEY_ADAPTER_CONSENT_RESOLVER = "adapter_consent_resolver"
        /**
         * Global and written by every createFrom call, so it always reflects the most recently
         * parsed map; after any parse it is true or false, never null.
         */
        internal var isConsentResolverEnabled: Boolean? = null

        fun createFrom(params: Map<String, Any>): YandexParamsModel {
            // Missing or non-Boolean values count as false, so the string "true" does not enable
            // the resolver.
            isConsentResolverEnabled = params[KEY_ADAPTER_CONSENT_RESOLVER] as? Boolean ?: false
            // verbose accepts a Boolean true or a string such as "TRUE" because it goes through
            // toString, and a missing key reads as "null", which gives false. The other fields
            // require exact types, so hasUserConsent given as the string "true" becomes null.
            return YandexParamsModel(
                verbose = params[KEY_VERBOSE].toString().toBoolean(),
                acVendorId = getVendorId(params),
                hasUserConsent = params[KEY_USER_CONSENT] as? Boolean,
                ageRestrictedUser = params[KEY_AGE_RESTRICTED_USER] as? Boolean,
                adUnitId = params[KEY_AD_UNIT_ID] as? String,
                signalData = params[KEY_SIGNAL_DATA] as? String,
                locationConsent = null
            )
        }

        private fun getVendorId(params: Map<String, Any>): Int? {
            // Only a String value is accepted: "42" gives 42 and "abc" gives null, and an Int 42
            // also gives null because the cast fails.
            return (params[AC_VENDOR_ID_KEY] as? String)?.toIntOrNull()
        }
    }
}
