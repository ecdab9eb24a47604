package com.renbelix.crossdk.views.listener

/**
 * This class is used to track CrossDK life cycle events <br></br>
 * Details of CrossDK live cycles are accessible and supported
 */

interface CrossDKContentCallback {
    /**
     * Method called when a recommendation is displayed on screen
     */
    fun onRecommendationDisplayed()

    /**
     * Method that will be called while recommendation is closed after being displayed on screen
     */
    fun onRecommendationClosed()

    /**
     * Method that will be called when user interact and click on the recommendation
     */
    fun onRecommendationClicked()

    /**
     * Method called when a recommendation is not available and should not be displayed
     */
    fun onNoRecommendation()

    /**
     * Method called in case of an error happened while showing the content of the recommendation
     */
    fun onShowContentError()

    /**
     * Method called in case of called Api is not supported (check Api version in configuration)
     */
    fun onUnsupportedApiVersion()

    /**
     * Method called in case of recommendation configuration has failed
     */
    fun onConfigurationError()

}
