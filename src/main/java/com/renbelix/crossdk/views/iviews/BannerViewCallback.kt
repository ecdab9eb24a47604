/*
 * Reports the outcome of a recommendation request: the app's id, name, description, logo URL and
 * tracking links on success, or a failure.
 */
package com.renbelix.crossdk.views.iviews

import com.renbelix.crossdk.models.TrackingLinks

interface BannerViewCallback {

    fun onSdkRecommendationSuccess(
        rAppId: String,
        name: String,
        description: String,
        logoUrl: String,
        links: TrackingLinks
    )

    fun onSdkRecommendationFailure()
}
