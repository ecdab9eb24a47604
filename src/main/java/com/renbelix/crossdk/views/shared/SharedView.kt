package com.renbelix.crossdk.views.shared

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.renbelix.crossdk.R
import com.renbelix.crossdk.models.TrackingLinks
import com.renbelix.crossdk.utils.inflateLayout
import com.renbelix.crossdk.views.base.BaseLoader
import com.renbelix.crossdk.views.iviews.ViewCallback

/**
 * Shared handling of recommendation results: chooses the banner or video layout, completes the
 * preload and decides when the view is shown.
 */
@Suppress("ViewConstructor")
abstract class SharedView : BaseLoader, ViewCallback {

    /**
     * These hold the last video recommendation so showForcedBanner and onVideoError can rebuild
     * a banner from it. The banner-only success path never sets them, so they stay empty until a
     * video recommendation arrives.
     */
    private var currentAppId: String = ""
    private var currentAppTitle: String = ""
    private var currentAppDescription: String = ""
    private var currentAppImage: String = ""

    /* -------------------------------------------------------------------------------------------
     *  construction
     * ------------------------------------------------------------------------------------------- */

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr)

    /* -------------------------------------------------------------------------------------------
     *  public methods
     * ------------------------------------------------------------------------------------------- */

    override fun onSdkRecommendationFailure() {
        isRecommendationAvailable = false
        isPreloadSuccess = false
        // A failure is reported to both listeners: as a failed preload and as no recommendation to
        // show.
        loadCallback?.onRecommendationLoadFailure()
        contentCallback?.onNoRecommendation()
    }

    override fun onSdkRecommendationSuccess(
        rAppId: String,
        name: String,
        description: String,
        logoUrl: String,
        links: TrackingLinks
    ) {
        isRecommendationAvailable = true
        currentTrackingLinks = links

        // a recommendation without video is always shown as a banner
        isVideoAvailable = false
        inflateBanner()
        setupBanner(rAppId, name, description, logoUrl, true)
        // A banner has nothing to prepare, so the preload completes right away.
        onPreloadCompleted()

        showInstantDisplay()
    }

    override fun onSdkRecommendationSuccess(
        rAppId: String,
        name: String,
        description: String,
        logoUrl: String,
        videoUrl: String,
        links: TrackingLinks
    ) {

        currentAppId = rAppId
        currentAppTitle = name
        currentAppDescription = description
        currentAppImage = logoUrl

        isRecommendationAvailable = true
        currentTrackingLinks = links

        if (isForcedBanner) {
            isVideoAvailable = false

            // inflate and init the layout
            inflateBanner()

            // initialisation of the view
            setupBanner(rAppId, name, description, logoUrl, true)

            // complete the preload
            onPreloadCompleted()
        } else {

            // The preload completes later, in onVideoPrepared, once the downloaded video is ready.
            isVideoAvailable = true

            // inflate and init the layout
            inflateSpecificLayout()

            // download the video if the recommendation provide it
            initVideoSource(videoUrl)

            // initialisation of the view
            setupBanner(rAppId, name, description, logoUrl, false)
        }

        // show the view right away for an instant recommendation or a forced banner
        showInstantDisplay()
    }

    /**
     * For video layouts this is where the preload completes, and only if a preload was requested.
     */
    override fun onVideoPrepared() {
        // call onPreloadCompleted if the preload was requested
        if (isPreloadRequested) {
            onPreloadCompleted()
        }
    }

    /**
     * A video that fails to download or play falls back to a banner of the same recommendation,
     * which completes the preload.
     */
    override fun onVideoError() {
        if (isVideoAvailable)
            onSdkRecommendationSuccess(currentAppId, currentAppTitle, currentAppDescription,
                currentAppImage, currentTrackingLinks ?: return)
    }

    override fun showBannerRecommendation() {
        showParentView()
    }

    override fun showForcedBanner() {
        // An empty id means no video recommendation was stored, so there is no banner to rebuild.
        if (currentAppId.isNotEmpty()) {
            // The video is stopped before its layout is replaced by the banner.
            stopVideoPlaying()
            inflateBanner()
            setupBanner(currentAppId, currentAppTitle, currentAppDescription,
                currentAppImage, true)
            showParentView()
        }
    }

    override fun showLoadedRecommendation() {
        startVideoPlaying()
        showParentView()
    }

    override fun destroy() {
        super.destroy()

        // Only a video layout has a player to stop.
        if (isVideoAvailable)
            stopVideoPlaying()

    }

    open fun inflateBanner() {
        context.inflateLayout(this, R.layout.view_crossdk)
        initBannerSubViews()
        // The parent of the clickable view is the part that is swiped away.
        setSwipeToDismiss(clickableView.parent as View, clickableView)
    }

    open fun showInstantDisplay() {
        if (isInstantRecommendation || isForcedBanner) {
            showParentView()
        }
    }
}
