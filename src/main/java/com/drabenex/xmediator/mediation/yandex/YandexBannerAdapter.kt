/*
 * Adapts a Yandex BannerAdView to XMediator's BannerAdapter. load builds a fresh view with the
 * stored unit id, size and request, forwards the Yandex load outcome to the LoadListener, and
 * exposes the view through view. destroy releases the view and clears it, so view is null before
 * load and after destroy.
 */
package com.drabenex.xmediator.mediation.yandex

import android.app.Application
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.LoadListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdSize
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError

/**
 * Loads a Yandex banner of the given size for the ad unit; its view goes to the host.
 */
class YandexBannerAdapter(
    private val application: Application,
    private val adUnitId: String,
    private val adSize: BannerAdSize,
    private val adRequest: AdRequest
) : BannerAdapter {
    /**
     * Set by load and cleared by destroy. view returns it as it is.
     */
    private var bannerAdView: BannerAdView? = null

    override val view: View?
        get() = bannerAdView

    override fun load(listener: LoadListener) {
        val banner = BannerAdView(application)
        banner.setAdUnitId(adUnitId)
        banner.setAdSize(adSize)
        banner.setBannerAdEventListener(object : BannerAdEventListener {
            override fun onAdLoaded() {
                XMediatorLogger.debug(Category.yandex) { "Banner loaded" }
                listener.onLoaded()
            }

            override fun onAdFailedToLoad(error: AdRequestError) {
                XMediatorLogger.debug(Category.yandex) { "Banner failed to load: $error" }
                // The Yandex error's code and description are copied into RequestFailed unchanged.
                listener.onFailedToLoad(AdapterLoadError.RequestFailed(error.code, error.description))
            }
        })
        // Assigned before loadAd, so the view is readable while the request runs; ExampleRun reads
        // it right after load.
        bannerAdView = banner
        banner.loadAd(adRequest)
    }

    override fun destroy() {
        bannerAdView?.destroy()
        bannerAdView = null
    }
}
