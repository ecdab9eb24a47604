// Stand-in for Yandex Mobile Ads' request builders (no registry here serves the SDK).
package com.yandex.mobile.ads.common

import android.content.Context

class AdRequestConfiguration private constructor(
    val adUnitId: String,
    val parameters: Map<String, String>,
    val biddingData: String?
) {
    class Builder(private val adUnitId: String) {
        private var parameters = emptyMap<String, String>()
        private var biddingData: String? = null

        fun setParameters(parameters: Map<String, String>) = apply { this.parameters = parameters }
        fun setBiddingData(biddingData: String) = apply { this.biddingData = biddingData }
        fun build() = AdRequestConfiguration(adUnitId, parameters, biddingData)
    }
}

class AdRequest private constructor(val parameters: Map<String, String>, val biddingData: String?) {
    class Builder {
        private var parameters = emptyMap<String, String>()
        private var biddingData: String? = null

        fun setParameters(parameters: Map<String, String>) = apply { this.parameters = parameters }
        fun setBiddingData(biddingData: String) = apply { this.biddingData = biddingData }
        fun build() = AdRequest(parameters, biddingData)
    }
}

class BidderTokenRequestConfiguration private constructor(val adType: AdType, val parameters: Map<String, String>) {
    class Builder(private val adType: AdType) {
        private var parameters = emptyMap<String, String>()

        fun setParameters(parameters: Map<String, String>) = apply { this.parameters = parameters }
        fun build() = BidderTokenRequestConfiguration(adType, parameters)
    }
}

interface BidderTokenLoadListener {
    fun onBidderTokenLoaded(bidderToken: String)
    fun onBidderTokenFailedToLoad(failureReason: String)
}

class BidderTokenLoader(private val context: Context) {
    /** The token is made from the configuration: its ad type and its parameters. */
    fun loadBidderToken(configuration: BidderTokenRequestConfiguration, listener: BidderTokenLoadListener) {
        MobileAds.load(configuration, "token")?.let { return listener.onBidderTokenFailedToLoad(it.description) }
        // Gives readable text built from the ad type and parameters, e.g. INTERSTITIAL with a=1
        // and b=2 gives "interstitial|a=1&b=2"; Yandex's SDK gives an opaque token instead.
        val parameters = configuration.parameters.entries.joinToString("&") { "${it.key}=${it.value}" }
        listener.onBidderTokenLoaded("${configuration.adType.name.lowercase()}|$parameters")
    }
}
