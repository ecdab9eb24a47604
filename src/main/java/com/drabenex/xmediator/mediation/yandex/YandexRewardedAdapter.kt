/*
 * Adapts the Yandex rewarded API to XMediator's RewardedAdapter. load creates a new loader on each
 * call, keeps the ad it returns and reports success or the Yandex error to the LoadListener. show
 * needs a prior successful load: it forwards shown, dismissed, clicked and rewarded to the
 * RewardedShowListener and only logs impressions. destroy detaches that listener and drops the ad,
 * after which show reports failure.
 */
package com.drabenex.xmediator.mediation.yandex

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.mediation.adapters.LoadListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.rewarded.RewardedShowListener
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.rewarded.Reward
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener
import com.yandex.mobile.ads.rewarded.RewardedAdLoader

/**
 * Loads one Yandex rewarded ad for its request configuration and shows it on an activity,
 * reporting the reward as well.
 */
class YandexRewardedAdapter(
    private val application: Application,
    private val adRequestConfiguration: AdRequestConfiguration
) : RewardedAdapter {
    /**
     * Null until onAdLoaded. A failed load leaves any earlier ad in place.
     */
    private var rewardedAd: RewardedAd? = null

    override fun load(listener: LoadListener) {
        val loader = RewardedAdLoader(application)
        loader.setAdLoadListener(object : RewardedAdLoadListener {
            override fun onAdLoaded(rewardedAd: RewardedAd) {
                XMediatorLogger.debug(Category.yandex) { "Rewarded loaded" }
                // The qualified this is needed because the parameter shadows the property of the
                // same name.
                this@YandexRewardedAdapter.rewardedAd = rewardedAd
                listener.onLoaded()
            }

            override fun onAdFailedToLoad(error: AdRequestError) {
                XMediatorLogger.debug(Category.yandex) { "Rewarded failed to load: $error" }
                listener.onFailedToLoad(AdapterLoadError.RequestFailed(error.code, error.description))
            }
        })
        loader.loadAd(adRequestConfiguration)
    }

    override fun show(activity: Activity, listener: RewardedShowListener) {
        // The elvis reports failure and returns from show, so nothing is shown or attached.
        val ad = rewardedAd ?: return listener.onFailedToShow("Rewarded not loaded")
        // Attached in show, so events go to the listener of the latest show.
        ad.setAdEventListener(object : RewardedAdEventListener {
            override fun onAdShown() = listener.onShowed()
            override fun onAdDismissed() = listener.onDismissed()
            override fun onAdClicked() = listener.onClicked()
            // Only the fact of the reward is passed on; the Reward's contents are dropped.
            override fun onRewarded(reward: Reward) = listener.onEarnedReward()
            override fun onAdImpression(impressionData: ImpressionData?) {
                XMediatorLogger.debug(Category.yandex) { "Rewarded impression: ${impressionData?.rawData}" }
            }
        })
        ad.show(activity)
    }

    override fun destroy() {
        rewardedAd?.setAdEventListener(null)
        rewardedAd = null
    }
}
