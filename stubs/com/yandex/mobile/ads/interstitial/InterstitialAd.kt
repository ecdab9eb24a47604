// Stand-in for Yandex Mobile Ads' interstitials (no registry here serves the SDK; an ad service
// is not rebuilt). Showing reports shown, impression and dismissed; click() is the user's tap.
package com.yandex.mobile.ads.interstitial

import android.app.Activity
import android.content.Context
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.MobileAds

interface InterstitialAdLoadListener {
    fun onAdLoaded(interstitialAd: InterstitialAd)
    fun onAdFailedToLoad(error: AdRequestError)
}

interface InterstitialAdEventListener {
    fun onAdShown()
    fun onAdDismissed()
    fun onAdClicked()
    fun onAdImpression(impressionData: ImpressionData?)
}

class InterstitialAdLoader(private val context: Context) {
    private var listener: InterstitialAdLoadListener? = null

    fun setAdLoadListener(listener: InterstitialAdLoadListener?) {
        this.listener = listener
    }

    fun loadAd(configuration: AdRequestConfiguration) {
        MobileAds.load(configuration, configuration.adUnitId)?.let { return listener?.onAdFailedToLoad(it) ?: Unit }
        val ad = InterstitialAd(configuration.adUnitId)
        MobileAds.ads += ad
        listener?.onAdLoaded(ad)
    }
}

class InterstitialAd internal constructor(val adUnitId: String) {
    private var listener: InterstitialAdEventListener? = null

    fun setAdEventListener(listener: InterstitialAdEventListener?) {
        this.listener = listener
    }

    /**
     * Nothing appears on screen and dismissed follows at once; in Yandex's SDK the ad opens full
     * screen and dismissed comes only when the user closes it.
     */
    fun show(activity: Activity) {
        listener?.onAdShown()
        listener?.onAdImpression(ImpressionData("{\"ad_unit_id\":\"$adUnitId\"}"))
        listener?.onAdDismissed()
    }

    fun click() {
        listener?.onAdClicked()
    }
}
