package com.renbelix.crossdk.views.listener

/**
 * Rewarded interstitial events.
 */
interface CrossDKRewardedCallback {
    /**
     * Method called when the user has watched the whole video
     */
    fun onUserRewarded()
}
