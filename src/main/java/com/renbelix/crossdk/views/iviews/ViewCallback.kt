package com.renbelix.crossdk.views.iviews

import com.renbelix.crossdk.models.TrackingLinks

/**
 * BannerViewCallback for views that can play a video: a recommendation with a video arrives
 * through the success that carries its videoUrl.
 */
interface ViewCallback : BannerViewCallback {

    fun onSdkRecommendationSuccess(
        rAppId: String,
        name: String,
        description: String,
        logoUrl: String,
        videoUrl: String,
        links: TrackingLinks
    )
}
