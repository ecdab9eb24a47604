// Stand-in for Yandex Mobile Ads' rewarded ads (no registry here serves the SDK; an ad service
// is not rebuilt). Showing reports shown, impression, the reward and dismissed; click() is the
// user's tap.
package com.yandex.mobile.ads.rewarded

import android.app.Activity
import android.content.Context
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.MobileAds

data class Reward(val amount: Int, val type: String)

interface RewardedAdLoadListener {
    fun onAdLoaded(rewardedAd: RewardedAd)
    fun onAdFailedToLoad(error: AdRequestError)
}

interface RewardedAdEventListener {
    fun onAdShown()
    fun onAdDismissed()
    fun onAdClicked()
    fun onAdImpression(impressionData: ImpressionData?)
    fun onRewarded(reward: Reward)
}

class RewardedAdLoader(private val context: Context) {
    private var listener: RewardedAdLoadListener? = null

    fun setAdLoadListener(listener: RewardedAdLoadListener?) {
        this.listener = listener
    }

    fun loadAd(configuration: AdRequestConfiguration) {
        // Calls back at once, unlike the SDK's network load.
        MobileAds.load(configuration, configuration.adUnitId)?.let { return listener?.onAdFailedToLoad(it) ?: Unit }
        val ad = RewardedAd(configuration.adUnitId)
        MobileAds.ads += ad
        listener?.onAdLoaded(ad)
    }
}

class RewardedAd internal constructor(val adUnitId: String) {
    private var listener: RewardedAdEventListener? = null

    fun setAdEventListener(listener: RewardedAdEventListener?) {
        this.listener = listener
    }

    fun show(activity: Activity) {
        listener?.onAdShown()
        listener?.onAdImpression(ImpressionData("{\"ad_unit_id\":\"$adUnitId\"}"))
        // The reward is fixed at 1 of "reward"; Yandex's SDK takes the amount and type from the ad
        // unit's settings.
        listener?.onRewarded(Reward(1, "reward"))
        listener?.onAdDismissed()
    }

    fun click() {
        listener?.onAdClicked()
    }
}
