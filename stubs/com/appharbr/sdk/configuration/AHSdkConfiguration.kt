// Stand-in for the AppHarbr SDK's configuration (no registry here serves the SDK).
package com.appharbr.sdk.configuration

import com.appharbr.sdk.engine.AdSdk

class AHSdkDebug(val isDebug: Boolean)

class AHSdkConfiguration private constructor(
    val apiKey: String,
    val debug: AHSdkDebug?,
    val muteAd: Boolean?,
    val ignoredHouseCampaignCreativeIds: Set<String>,
    val targetedNetworks: List<AdSdk>,
) {
    class Builder(private val apiKey: String) {
        private var debug: AHSdkDebug? = null
        private var muteAd: Boolean? = null
        private var ignoredIds = emptySet<String>()
        private var targetedNetworks = emptyList<AdSdk>()

        fun withDebugConfig(debug: AHSdkDebug) = apply { this.debug = debug }
        fun withMuteAd(muteAd: Boolean) = apply { this.muteAd = muteAd }
        fun withIgnoreHouseCampaignCreativeIds(ids: Set<String>) = apply { ignoredIds = ids }
        fun withTargetedNetworks(vararg networks: AdSdk) = apply { targetedNetworks = networks.toList() }
        fun build() = AHSdkConfiguration(apiKey, debug, muteAd, ignoredIds, targetedNetworks)
    }
}
