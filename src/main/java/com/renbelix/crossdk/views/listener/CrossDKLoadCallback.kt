package com.renbelix.crossdk.views.listener

/**
 * Preload outcome events. CrossDKContentCallback covers display and user interaction instead.
 */
interface CrossDKLoadCallback {
    /**
     * Method called when a recommendation is available
     */
    fun onRecommendationLoaded()

    /**
     * Method called in case of preloading the recommendation has failed
     */
    fun onRecommendationLoadFailure()

    /**
     * Method called in case of the recommendation has expired
     */
    fun onRecommendationExpired()
}
