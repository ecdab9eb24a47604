/*
 * Sends the SDK's three server calls through HttpClient and turns each listener result into the
 * matching callback. initCrossDK and getRecommendation build a JSON body from device and app
 * fields and POST it to a path under Setting.baseUrl with the API key header. They log the
 * response status and pass the response on, while reportTracking sends a GET with no body to the
 * link it is given. No state is kept between calls, so callers decide their order.
 */
package com.renbelix.crossdk.network.api

import com.renbelix.crossdk.CrossDKConfig.Setting
import com.renbelix.crossdk.exception.NetworkException
import com.renbelix.crossdk.models.CreativeOrientation
import com.renbelix.crossdk.models.CreativeType
import com.renbelix.crossdk.network.HttpClient
import com.renbelix.crossdk.network.OnResponseListener
import com.renbelix.crossdk.network.Response
import com.renbelix.crossdk.network.mapper.Fields.APP_ID_KEY
import com.renbelix.crossdk.network.mapper.Fields.COUNTRY_KEY
import com.renbelix.crossdk.network.mapper.Fields.CREATIVE_ORIENTATION_KEY
import com.renbelix.crossdk.network.mapper.Fields.CREATIVE_TYPE_KEY
import com.renbelix.crossdk.network.mapper.Fields.CROSS_SDK_VERSION_KEY
import com.renbelix.crossdk.network.mapper.Fields.DEVICE_ID_KEY
import com.renbelix.crossdk.network.mapper.Fields.DEVICE_LANGUAGE_KEY
import com.renbelix.crossdk.network.mapper.Fields.DEVICE_MODEL_KEY
import com.renbelix.crossdk.network.mapper.Fields.OS_KEY
import com.renbelix.crossdk.network.mapper.Fields.OS_NAME_VALUE
import com.renbelix.crossdk.network.mapper.Fields.OS_VERSION_KEY
import com.renbelix.crossdk.network.mapper.Fields.USER_ID_KEY
import com.renbelix.crossdk.network.mapper.Fields.X_API_KEY
import com.renbelix.crossdk.network.mapper.JsonArrayBuilder
import com.renbelix.crossdk.network.mapper.JsonObjectBuilder
import com.renbelix.crossdk.utils.log.UserLogger

/**
 * Default base URL (CrossDKConfig.Setting.baseUrl) for the init and recommendation endpoints only. reportTracking uses the caller's link
 * unchanged.
 */
internal const val CROSS_DK_BASE_URL = "https://api.recommend.example"

internal class CrossDKApi: ICrossDKApi {

    override fun initCrossDK(
        apiKey: String?,
        appId: String?,
        userId: String?,
        uniqueId: String,
        initSdkApiCallback: InitSdkApiCallback
    ) {
        // JSONObject.put removes a key when its value is null, so a null appId or userId leaves
        // that field out of the body rather than sending JSON null; device id and os are always
        // present.
        val initializationRequestBody = JsonObjectBuilder(
            DEVICE_ID_KEY to uniqueId,
            OS_KEY to OS_NAME_VALUE,
            APP_ID_KEY to appId,
            USER_ID_KEY to userId
        ).getJsonObject()

        HttpClient.Request("POST")
            .url(Setting.baseUrl + "/v1/tracking/initialization")
            .header(X_API_KEY, apiKey)
            .body(initializationRequestBody)
            .execute(object : OnResponseListener{
                override fun onFailure(exception: NetworkException) {
                    initSdkApiCallback.onSdkInitFailure(exception)
                }

                // The response may be null: its status is logged through a safe call, and the
                // response is handed on unchanged, leaving the callback to decide what counts as
                // success.
                override fun onResponse(response: Response?) {
                    UserLogger.logResponseStatus(response?.status)
                    initSdkApiCallback.onSdkInitResponse(response)
                }

            })
    }

    override fun getRecommendation(
        apiKey: String?,
        appId: String?,
        uniqueId: String,
        creativeType: CreativeType,
        currentOrientation: CreativeOrientation,
        osVersion: String?,
        deviceModel: String?,
        language: String?,
        country: String?,
        sdkVersion: String?,
        recommendationApiCallback: RecommendationApiCallback
    ) {
        // The server field takes an array, so the single requested type's code is wrapped in a
        // one-element array; a code c becomes [c].
        val creativeTypes = JsonArrayBuilder(listOf(creativeType.code)).getJsonArray()

        // As in initCrossDK, any null os version, model, language, country or SDK version is left
        // out of the body; userId is not sent on this call.
        val recommendationRequestBody = JsonObjectBuilder(
            DEVICE_ID_KEY to uniqueId,
            OS_KEY to OS_NAME_VALUE,
            APP_ID_KEY to appId,
            CREATIVE_TYPE_KEY to creativeTypes,
            CREATIVE_ORIENTATION_KEY to currentOrientation.code,
            OS_VERSION_KEY to osVersion,
            DEVICE_MODEL_KEY to deviceModel,
            DEVICE_LANGUAGE_KEY to language,
            COUNTRY_KEY to country,
            CROSS_SDK_VERSION_KEY to sdkVersion
        ).getJsonObject()

        HttpClient.Request("POST")
            .url(Setting.baseUrl + "/v2/recommendation")
            .header(X_API_KEY, apiKey)
            .body(recommendationRequestBody)
            .execute(object : OnResponseListener{
                override fun onFailure(exception: NetworkException) {
                    recommendationApiCallback.onRecommendationFailure(exception)
                }

                override fun onResponse(response: Response?) {
                    UserLogger.logResponseStatus(response?.status)
                    recommendationApiCallback.onRecommendationResponse(response)
                }

            })
    }

    override fun reportTracking(
        apiKey: String?,
        link: String,
        trackingCallback: TrackingCallback
    ) {
        // The link is used exactly as given, with no base URL, and no body is sent.
        HttpClient.Request("GET")
            .url(link)
            .header(X_API_KEY, apiKey)
            .execute(object : OnResponseListener{
                override fun onFailure(exception: NetworkException) {
                    trackingCallback.onTrackingError(exception)
                }

                // Any response, whatever its status and even null, is reported as success; only
                // onFailure leads to onTrackingError, and neither path reads a body.
                override fun onResponse(response: Response?) {
                    trackingCallback.onTrackingSuccess()
                }
            })
    }
}
