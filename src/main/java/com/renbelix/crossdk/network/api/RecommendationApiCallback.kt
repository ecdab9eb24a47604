/*
 * Recommendation call outcome: the raw, possibly null response to parse, or the NetworkException
 * on failure.
 */
package com.renbelix.crossdk.network.api

import com.renbelix.crossdk.exception.NetworkException
import com.renbelix.crossdk.network.Response

internal interface RecommendationApiCallback{

    fun onRecommendationResponse(response: Response?)
    fun onRecommendationFailure(exception: NetworkException)
}
