/*
 * Adapts the Yandex interstitial API to XMediator's InterstitialAdapter. load creates a new loader
 * on each call, keeps the ad it returns and reports success or the Yandex error to the
 * LoadListener. show needs a prior successful load: it attaches an event listener that forwards
 * shown, dismissed and clicked to the ShowListener and only logs impressions. destroy detaches
 * that listener and drops the ad, after which show reports failure.
 */
package com.drabenex.xmediator.mediation.yandex

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.LoadListener
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader

/**
 * Loads one Yandex interstitial for its request configuration and shows it on an activity.
 */
class YandexInterstitialAdapter(
    private val application: Application,
    private val adRequestConfiguration: AdRequestConfiguration
) : InterstitialAdapter {
    /**
     * Null until onAdLoaded. A failed load leaves any earlier ad in place.
     */
    private var interstitialAd: InterstitialAd? = null

    override fun load(listener: LoadListener) {
        val loader = InterstitialAdLoader(application)
        loader.setAdLoadListener(object : InterstitialAdLoadListener {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                XMediatorLogger.debug(Category.yandex) { "Interstitial loaded" }
                // The qualified this is needed because the parameter shadows the property of the
                // same name.
                this@YandexInterstitialAdapter.interstitialAd = interstitialAd
                listener.onLoaded()
            }

            override fun onAdFailedToLoad(error: AdRequestError) {
                XMediatorLogger.debug(Category.yandex) { "Interstitial failed to load: $error" }
                listener.onFailedToLoad(AdapterLoadError.RequestFailed(error.code, error.description))
            }
        })
        loader.loadAd(adRequestConfiguration)
    }

    override fun show(activity: Activity, listener: ShowListener) {
        // The elvis reports failure and returns from show, so nothing is shown or attached.
        val ad = interstitialAd ?: return listener.onFailedToShow("Interstitial not loaded")
        // The event listener is attached in show, not load, so events go to the ShowListener
        // passed to the latest show.
        ad.setAdEventListener(object : InterstitialAdEventListener {
            override fun onAdShown() = listener.onShowed()
            override fun onAdDismissed() = listener.onDismissed()
            override fun onAdClicked() = listener.onClicked()
            // Impressions reach no XMediator callback, only the debug log. rawData is read through
            // ?. because impressionData may be null.
            override fun onAdImpression(impressionData: ImpressionData?) {
                XMediatorLogger.debug(Category.yandex) { "Interstitial impression: ${impressionData?.rawData}" }
            }
        })
        ad.show(activity)
    }

    override fun destroy() {
        interstitialAd?.setAdEventListener(null)
        interstitialAd = null
    }
}
