// Stand-in for Yandex Mobile Ads' banners (no registry here serves the SDK; an ad service is not
// rebuilt): a plain view of the requested size.
package com.yandex.mobile.ads.banner

import android.content.Context
import android.widget.FrameLayout
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.MobileAds

class BannerAdSize private constructor(val width: Int, val height: Int) {
    companion object {
        fun fixedSize(context: Context, width: Int, height: Int) = BannerAdSize(width, height)
    }
}

interface BannerAdEventListener {
    fun onAdLoaded()
    fun onAdFailedToLoad(error: AdRequestError)
}

class BannerAdView(context: Context) : FrameLayout(context) {
    var loadedAdUnitId: String? = null
        private set
    var loadedAdSize: BannerAdSize? = null
        private set
    var isDestroyed = false
        private set
    private var listener: BannerAdEventListener? = null

    fun setAdUnitId(adUnitId: String) {
        this.loadedAdUnitId = adUnitId
    }

    fun setAdSize(adSize: BannerAdSize) {
        this.loadedAdSize = adSize
    }

    fun setBannerAdEventListener(listener: BannerAdEventListener?) {
        this.listener = listener
    }

    /**
     * Calls back at once on the caller's thread, unlike Yandex's SDK, which fetches the banner
     * over the network and answers later.
     */
    fun loadAd(adRequest: AdRequest) {
        MobileAds.load(adRequest, loadedAdUnitId)?.let { return listener?.onAdFailedToLoad(it) ?: Unit }
        MobileAds.ads += this
        listener?.onAdLoaded()
    }

    fun destroy() {
        isDestroyed = true
        listener = null
    }
}
