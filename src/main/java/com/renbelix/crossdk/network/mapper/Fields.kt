/*
 * Holds the JSON field names, the API key header name and fixed values for the network layer. The
 * string values are the names that travel over the wire, so changing one changes the request or
 * what is matched in a reply, while renaming a constant only affects Kotlin code. Request keys are
 * snake_case except USER_ID_KEY, which is sent as userId.
 */
package com.renbelix.crossdk.network.mapper

internal object Fields {

    internal const val DEVICE_ID_KEY = "device_id"
    internal const val OS_KEY = "os"
    internal const val APP_ID_KEY = "app_id"
    internal const val CREATIVE_TYPE_KEY = "creative_format"
    internal const val CREATIVE_ORIENTATION_KEY = "creative_orientation"
    internal const val OS_VERSION_KEY = "os_version"
    internal const val DEVICE_MODEL_KEY = "device_model"
    internal const val COUNTRY_KEY = "country"
    internal const val DEVICE_LANGUAGE_KEY = "device_language"
    internal const val CROSS_SDK_VERSION_KEY = "crossdk_version"

    internal const val USER_ID_KEY = "userId"

    internal const val RECOMMENDED_APP_ID_KEY = "recommended_app_id"
    internal const val APP_DETAILS_KEY = "app_details"
    internal const val VIDEO_INFO_KEY = "video"
    internal const val IMPRESSION_TRACKING_LINK_KEY = "impression_tracking_url"
    internal const val SHOW_TRACKING_LINK_KEY = "show_tracking_url"
    internal const val CLICK_TRACKING_LINK_KEY = "click_tracking_url"
    internal const val DISMISS_TRACKING_LINK_KEY = "dismiss_tracking_url"

    internal const val APP_LOGO_URL_KEY = "logo_url"
    internal const val APP_NAME_KEY = "name"
    internal const val APP_DESCRIPTION_KEY = "description"

    internal const val VIDEO_URL_KEY = "video_url"
    internal const val VIDEO_COMPLETION_TRACKING_URL = "playing_completion_tracking_url"

    internal const val X_API_KEY = "x-api-key"

    /**
     * Sent as the os field in both POST bodies built by CrossDKApi.
     */
    internal const val OS_NAME_VALUE = "android"
    internal const val NULL_STRING_VALUE = "null"
}
