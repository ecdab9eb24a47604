/*
 * Declares the three server calls that CrossDKApi implements. Each method returns Unit and
 * delivers its outcome only through its callback argument; apiKey and the descriptive strings are
 * nullable, while uniqueId and the tracking link must be supplied.
 */
package com.renbelix.crossdk.network.api

import com.renbelix.crossdk.models.CreativeOrientation
import com.renbelix.crossdk.models.CreativeType

internal interface ICrossDKApi {

    fun initCrossDK(
        apiKey: String?,
        appId: String?,
        userId: String?,
        uniqueId: String,
        initSdkApiCallback: InitSdkApiCallback
    )

    fun getRecommendation(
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
    )

    fun reportTracking(apiKey: String?, link: String, trackingCallback: TrackingCallback)
}
