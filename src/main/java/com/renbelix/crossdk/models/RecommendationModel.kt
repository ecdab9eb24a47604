/*
 * Internal immutable record of one recommended app: texts, logo URL, optional video and tracking
 * links.
 */
package com.renbelix.crossdk.models

internal data class RecommendationModel(
    val appId: String,
    val appName: String,
    val appDescription: String,
    val logoUrl: String,
    val videoUrl: String? = null,
    val tracking: TrackingLinks
)
