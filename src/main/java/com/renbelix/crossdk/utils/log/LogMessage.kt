/*
 * Holds the fixed text of the SDK's log messages as compile-time constants, grouped by setup,
 * preload and recommendation actions, user actions, device id and response status. The object only
 * holds the strings and decides nothing about the level or timing of any message.
 */
package com.renbelix.crossdk.utils.log

/**
 * Content of log messages
 */

object LogMessage {

    // User log messages
    const val LOG_SDK_VERSION = "CrossDK version: "
    const val LOG_INITIALIZING = "Initializing CrossDK started"
    const val LOG_SHOW_CONTENT_ERROR = "Failed to show content on screen"
    /**
     * Ends in a colon and space so callers can append the value after it; LOG_SDK_VERSION follows
     * the same pattern.
     */
    const val LOG_DEVICE_ID = "Device ID: "
    const val LOG_VIDEO_PLAYER_SURFACE_ERROR = "Failed to set surface for video player"

    /**
     * The two testing-mode texts differ only in their last word, one for each state of the mode.
     */
    const val LOG_TESTING_MODE_ENABLED = "Testing mode: enabled"
    const val LOG_TESTING_MODE_DISABLED = "Testing mode: disabled"

    // Actions
    const val LOG_LOAD_STARTED = "Preload action started"
    const val LOG_LOAD_SUCCESS = "Preload action success"
    const val LOG_GET_BANNER = "Get Banner recommendation"
    const val LOG_GET_BANNER_SUCCESS = "Get Banner recommendation success"
    const val LOG_GET_INTERSTITIAL_RECOMMENDATION = "Get interstitial recommendation"
    const val LOG_GET_INTER_RECOMMENDATION_SUCCESS = "Get interstitial recommendation success"
    const val LOG_GET_MID_SIZE_RECOMMENDATION = "Get mid size recommendation"
    const val LOG_GET_MS_RECOMMENDATION_SUCCESS = "Get mid size recommendation success"
    const val LOG_LOAD_EXPIRED = "Preload action expired"

    // User actions
    const val LOG_RECOMMENDATION_DISPLAYED = "Displayed recommendation on screen"
    const val LOG_RECOMMENDATION_CLICKED = "User action: click on ad"
    const val LOG_RECOMMENDATION_CLOSED = "Dismiss recommendation"

    // Device Id
    const val LOG_LIMITED_TRACKING_ENABLED = "Unable to get device id. Please make sure that tracking is enabled"
    const val LOG_DEVICE_ID_INIT_FAILURE = "Initialization failure: Failed to get device Id"
    const val LOG_SDK_INIT_SUCCESS = "SDK init success"

    // Response status code
    const val LOG_API_STATUS_CODE_200 = "Request successful. No error occurred"
    /**
     * UserLogger.logResponseStatus picks among these status texts. The 200 text goes out at
     * verbose level, while this one, 401 and 403 go out at error level.
     */
    const val LOG_API_STATUS_CODE_204 = "An error occurred while processing the request"
    const val LOG_API_STATUS_CODE_401 = "API Key token is missing"
    const val LOG_API_STATUS_CODE_403 = "API Key doesn't match with appID you set up"
    /**
     * Used for a null status or any status that matches none of the four listed constants.
     */
    const val LOG_API_STATUS_CODE_UNKNOWN = "Unknown error"
}
