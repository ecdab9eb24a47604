/*
 * Internal compile-time URL constants for initialization and recommendation calls, which sit under
 * different API version paths.
 */
package com.renbelix.crossdk.network

internal object Endpoints {
    const val API_INIT = "https://api.promo-sdk.example/v1/tracking/initialization"
    const val API_RECOMMENDATION = "https://api.promo-sdk.example/v2/recommendation"
}
