/*
 * Native banner ad built on SwipeableView, acting as the BannerViewCallback for a NATIVE, PORTRAIT
 * creative. Callers either call load and later show, which preloads and reports through
 * CrossDKLoadCallback, or call show alone, which requests the banner and shows it as soon as it
 * arrives. Success inflates and fills the banner; failure clears the flags, notifies both
 * callbacks and hides the parent view.
 */
package com.renbelix.crossdk.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.renbelix.crossdk.R
import com.renbelix.crossdk.controller.CrossDKController
import com.renbelix.crossdk.models.CreativeOrientation
import com.renbelix.crossdk.models.CreativeType
import com.renbelix.crossdk.models.TrackingLinks
import com.renbelix.crossdk.utils.inflateLayout
import com.renbelix.crossdk.views.base.SwipeableView
import com.renbelix.crossdk.views.iviews.BannerViewCallback
import com.renbelix.crossdk.views.listener.CrossDKLoadCallback

/**
 * CrossDKView : can be embedded in every views
 */
class CrossDKView : SwipeableView, BannerViewCallback {

    private var loadCallback: CrossDKLoadCallback? = null
    /**
     * Switches the success path from showing at once to notifying loadCallback. Only a failure
     * resets it.
     */
    private var isPreloadRequested = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle)

    override fun inflateSpecificLayout() {
        context.inflateLayout(this, R.layout.view_crossdk)
        initBannerSubViews()
        setupAttributes(R.styleable.CrossDKView, R.styleable.CrossDKView_show_close_button)
        setSwipeToDismiss(clickableView.parent as View, clickableView)
    }


    /**
     * Preload a recommendation and notify the callback once it is loaded
     */
    fun load(crossDKLoadCallback: CrossDKLoadCallback?) {
        loadCallback = crossDKLoadCallback
        isPreloadRequested = true
        CrossDKController.getRecommendation(
            CreativeType.NATIVE,
            CreativeOrientation.PORTRAIT,
            this
        )
    }

    fun show() {
        if (isPreloadRequested) {
            // With a preload requested, show reveals the parent even if the recommendation has not
            // arrived yet.
            showParentView()
        } else {
            CrossDKController.getRecommendation(
                CreativeType.NATIVE,
                CreativeOrientation.PORTRAIT,
                this
            )
        }
    }


    /**
     * Called when a recommendation has been received
     */
    override fun onSdkRecommendationSuccess(
        rAppId: String,
        name: String,
        description: String,
        logoUrl: String,
        links: TrackingLinks
    ) {
        // The layout is inflated on each success, before setupBanner fills it.
        inflateSpecificLayout()
        isRecommendationAvailable = true
        currentTrackingLinks = links
        setupBanner(rAppId, name, description, logoUrl, true)
        if (isPreloadRequested)
            loadCallback?.onRecommendationLoaded()
        else
            showParentView()
    }

    /**
     * Called when no recommendation could be received
     */
    override fun onSdkRecommendationFailure() {
        isRecommendationAvailable = false
        isPreloadRequested = false
        // contentCallback is inherited; both listeners hear of the failure before the parent view
        // is hidden.
        contentCallback?.onNoRecommendation()
        loadCallback?.onRecommendationLoadFailure()
        hideParentView()
    }
}
