/*
 * Keeps the SDK-wide state that a successful start stores — context, app id, api key and device id
 * — and uses it for every recommendation and tracking request through one ICrossDKApi. initSdk
 * stores these values only when the server answers with a success, then tells both the caller's
 * OnInitCrossDKListener and the registered SdkInitViewCallback. Failures reach both through
 * onInitFailure. getRecommendation sends no request until a start has succeeded, parses the answer
 * with readRecommendation and picks the video or the plain success callback. Being an object, its
 * state lasts for the process, and a later successful start overwrites it.
 */
package com.renbelix.crossdk.controller

import android.content.Context
import com.renbelix.crossdk.exception.NetworkException
import com.renbelix.crossdk.models.CreativeOrientation
import com.renbelix.crossdk.models.CreativeType
import com.renbelix.crossdk.models.RecommendationModel
import com.renbelix.crossdk.models.TrackingLinks
import com.renbelix.crossdk.network.OnInitCrossDKListener
import com.renbelix.crossdk.network.Response
import com.renbelix.crossdk.network.api.CrossDKApi
import com.renbelix.crossdk.network.api.ICrossDKApi
import com.renbelix.crossdk.network.api.InitSdkApiCallback
import com.renbelix.crossdk.network.api.RecommendationApiCallback
import com.renbelix.crossdk.network.api.TrackingCallback
import com.renbelix.crossdk.network.mapper.Fields
import com.renbelix.crossdk.utils.getAndroidVersion
import com.renbelix.crossdk.utils.getCountry
import com.renbelix.crossdk.utils.getCrossDKVersion
import com.renbelix.crossdk.utils.getDeviceModel
import com.renbelix.crossdk.utils.getLanguageCode
import com.renbelix.crossdk.utils.log.DebugLogger
import com.renbelix.crossdk.utils.log.LogMessage
import com.renbelix.crossdk.utils.log.UserLogger
import com.renbelix.crossdk.views.iviews.BannerViewCallback
import com.renbelix.crossdk.views.iviews.SdkInitViewCallback
import com.renbelix.crossdk.views.iviews.ViewCallback
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds what the SDK's start gave (keys, ids) and serves the views: recommendations and
 * tracking events.
 */
internal object CrossDKController {

    /**
     * One api instance is shared by init, recommendation and tracking calls.
     */
    private val api: ICrossDKApi = CrossDKApi()
    /**
     * Null until initSdk gets a successful answer. A failed start never clears them, so values
     * from an earlier success stay in place.
     */
    private var context: Context? = null
    private var appId: String? = null
    private var apiKey: String? = null
    private var deviceId: String? = null
    /**
     * A single slot: setting it replaces any earlier listener, and null removes it.
     */
    private var sdkInitListener: SdkInitViewCallback? = null

    fun setSdkInitListener(listener: SdkInitViewCallback?) {
        sdkInitListener = listener
    }

    fun initSdk(context: Context, appId: String, apiKey: String, userId: String, deviceId: String, listener: OnInitCrossDKListener?) {
        api.initCrossDK(apiKey, appId, userId, deviceId, object : InitSdkApiCallback {
            override fun onSdkInitResponse(response: Response?) {
                // The != true test covers both a null response and an unsuccessful one. The
                // message comes from log(), or the unknown-status constant when there is no
                // response.
                if (response?.isSuccessful != true) {
                    return onInitFailure(listener, NetworkException(response?.log() ?: LogMessage.LOG_API_STATUS_CODE_UNKNOWN))
                }
                // Stored before the listeners run, so a listener that asks for a recommendation
                // right away finds deviceId set.
                this@CrossDKController.context = context
                this@CrossDKController.appId = appId
                this@CrossDKController.apiKey = apiKey
                this@CrossDKController.deviceId = deviceId
                UserLogger.v(LogMessage.LOG_SDK_INIT_SUCCESS)
                listener?.onInitSuccess()
                sdkInitListener?.onSdkInitSuccess()
            }

            override fun onSdkInitFailure(exception: NetworkException) {
                onInitFailure(listener, exception)
            }
        })
    }

    /**
     * CrossDKConfig also calls this for failures before any request, so the SdkInitViewCallback
     * hears every kind of start failure.
     */
    fun onInitFailure(listener: OnInitCrossDKListener?, exception: Exception) {
        UserLogger.e(exception)
        listener?.onInitFailure(exception)
        sdkInitListener?.onSdkInitFailure()
    }

    fun getRecommendation(creativeType: CreativeType, orientation: CreativeOrientation, callback: BannerViewCallback) {
        // deviceId is set only by a successful start. Without it the callback fails at once and no
        // request is sent.
        val uniqueId = deviceId ?: return callback.onSdkRecommendationFailure()
        api.getRecommendation(
            apiKey, appId, uniqueId, creativeType, orientation,
            getAndroidVersion(), getDeviceModel(), getLanguageCode(context), getCountry(context), getCrossDKVersion(),
            object : RecommendationApiCallback {
                override fun onRecommendationResponse(response: Response?) {
                    // A null response, an unsuccessful status or an unparseable body all end in
                    // onSdkRecommendationFailure.
                    val recommendation = response?.takeIf { it.isSuccessful }?.let { readRecommendation(it) }
                        ?: return callback.onSdkRecommendationFailure()
                    val videoUrl = recommendation.videoUrl
                    // The video variant is used only when a video URL was parsed and the callback
                    // is a ViewCallback. A callback that is not a ViewCallback gets the plain
                    // call, and the video URL is dropped.
                    if (videoUrl != null && callback is ViewCallback) {
                        callback.onSdkRecommendationSuccess(recommendation.appId, recommendation.appName,
                            recommendation.appDescription, recommendation.logoUrl, videoUrl, recommendation.tracking)
                    } else {
                        callback.onSdkRecommendationSuccess(recommendation.appId, recommendation.appName,
                            recommendation.appDescription, recommendation.logoUrl, recommendation.tracking)
                    }
                }

                override fun onRecommendationFailure(exception: NetworkException) {
                    UserLogger.e(exception)
                    callback.onSdkRecommendationFailure()
                }
            })
    }

    /**
     * Reports a tracking link to the server; a null or empty link is skipped.
     */
    fun onAdEvent(link: String?) {
        // An empty or null link returns before any request, so the api is never asked to report
        // it.
        if (link.isNullOrEmpty()) return
        api.reportTracking(apiKey, link, object : TrackingCallback {
            // Tracking outcomes reach only the debug log; callers get no result.
            override fun onTrackingSuccess() = DebugLogger.v("Tracking sent: $link")
            override fun onTrackingError(exception: NetworkException) = DebugLogger.e(exception)
        })
    }

    /**
     * Null when the answer holds no recommendation (a 204, an empty or broken body).
     */
    internal fun readRecommendation(response: Response): RecommendationModel? = try {
        // Missing required keys make the get calls throw JSONException, which the catch turns into
        // null. Required are the app id, the app details with name, description and logo, and the
        // four tracking links.
        val json = response.asJSONObject()
        val details = json.getJSONObject(Fields.APP_DETAILS_KEY)
        // optJSONObject gives null when the video block is absent or not an object, leaving
        // videoUrl and videoCompletionLink null.
        val video = json.optJSONObject(Fields.VIDEO_INFO_KEY)
        RecommendationModel(
            appId = json.getString(Fields.RECOMMENDED_APP_ID_KEY),
            appName = details.getString(Fields.APP_NAME_KEY),
            appDescription = details.getString(Fields.APP_DESCRIPTION_KEY),
            logoUrl = details.getString(Fields.APP_LOGO_URL_KEY),
            videoUrl = video?.optValue(Fields.VIDEO_URL_KEY),
            tracking = TrackingLinks(
                impressionLink = json.getString(Fields.IMPRESSION_TRACKING_LINK_KEY),
                dismissLink = json.getString(Fields.DISMISS_TRACKING_LINK_KEY),
                clickLink = json.getString(Fields.CLICK_TRACKING_LINK_KEY),
                showLink = json.getString(Fields.SHOW_TRACKING_LINK_KEY),
                videoCompletionLink = video?.optValue(Fields.VIDEO_COMPLETION_TRACKING_URL)
            )
        )
    } catch (e: JSONException) {
        // Only JSONException is caught. Any other exception from parsing still propagates to the
        // caller.
        DebugLogger.e(e)
        null
    }

    /**
     * A missing, empty or "null" value reads as null.
     */
    private fun JSONObject.optValue(key: String): String? =
        optString(key).takeUnless { it.isEmpty() || it == Fields.NULL_STRING_VALUE }
}
