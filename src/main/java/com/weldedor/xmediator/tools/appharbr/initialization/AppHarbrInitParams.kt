/*
 * Turns the raw mediation parameter map into AppHarbrInitParams, or returns an
 * InvalidConfiguration error when the map has no api_key entry. Every value is read through
 * toString, so string and typed values parse the same way. Boolean flags default to false, while
 * optional settings stay null when their key is absent so the initializer can skip them. User
 * custom properties, unless disabled, can override the mute setting.
 */
package com.weldedor.xmediator.tools.appharbr.initialization

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.xmediator.tools.appharbr.appHarbr

internal data class AppHarbrInitParams(
    val apiKey: String,
    val test: Boolean,
    val checkReloadFlag: Boolean,
    val muteAds: Boolean?,
    val ignoreHouseCampaignCreativeIds: Set<String>?,
    val targetedNetworksIds: Set<Int>?,
) {

    companion object {

        /**
         * Succeeds only when api_key is present; a map holding just api_key gives test false,
         * checkReloadFlag true and every nullable field null.
         */
        fun createFrom(params: Map<String, Any>): Either<AdapterLoadError, AppHarbrInitParams> {
            XMediatorLogger.debug(Category.appHarbr) { "createFrom: $params" }
            return params["api_key"]?.toString()?.let { apiKey ->

                val test = params["test"]?.toString()?.toBoolean() ?: false
                // The config carries a "disabled" flag, so the reload check is its negation
                val checkReloadFlag = !(params["check_reload_flag_disabled"]?.toString()?.toBoolean() ?: false)

                val userCustomProperties = getUserCustomProperties(params)
                val ignoreHouseCampaignCreativeIds = initCreativeIds(params)
                // A list such as " 3, 7,3" trims to [3, 7, 3] and becomes {3, 7}; every entry must
                // parse as an Int.
                val targetedNetwork = params["targeted_networks_ids"]?.toString()?.split(",")?.map {
                    it.trim().toInt()
                }?.toSet()

                // User custom properties take precedence over the integration params
                val muteAds = userCustomProperties["adapter_mute_ads"]?.toString()?.toBoolean()
                    ?: params["adapter_mute_ads"]?.toString()?.toBoolean()

                AppHarbrInitParams(
                    apiKey = apiKey,
                    test = test,
                    checkReloadFlag = checkReloadFlag,
                    muteAds = muteAds,
                    ignoreHouseCampaignCreativeIds = ignoreHouseCampaignCreativeIds,
                    targetedNetworksIds = targetedNetwork
                ).success()
            } ?: AdapterLoadError.InvalidConfiguration.error()
        }

        private fun getUserCustomProperties(params: Map<String, Any>): Map<String, Any> {
            // Only the presence of this key is checked, so even a value of false turns the user
            // properties off.
            return if (params.containsKey("adapter_appharbr_user_custom_properties_disabled")) {
                emptyMap()
            } else {
                // A value that is not a map is ignored instead of failing, leaving muteAds to the
                // integration params.
                params["adapter_user_custom_properties"] as? Map<String, Any> ?: emptyMap()
            }
        }

        /**
         * Returns null when the key is absent, so no ignore list is configured; otherwise "a, b,a"
         * becomes {"a", "b"}.
         */
        private fun initCreativeIds(params: Map<String, Any>): Set<String>? {
            return params["ignore_house_campaign_creative_ids"]
                ?.toString()
                ?.split(",")
                ?.map { it.trim() }
                ?.toSet()
        }
    }
}
