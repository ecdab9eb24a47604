/*
 * Adds banner setup and swipe-left-to-dismiss to BaseView. initBannerSubViews binds the fixed
 * banner child ids, and setupBanner fills in the text and loads the logo. Only a successful logo
 * download makes the banner swipeable and applies the close-button visibility. setSwipeToDismiss
 * installs two touch listeners that share the swipe state fields: the sub view's listener flags a
 * press, and the swipeable view's listener tracks horizontal drag. That listener dismisses past a
 * threshold, snaps back otherwise, and turns an unmoved press into onViewClick on release.
 */
package com.renbelix.crossdk.views.base

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.renbelix.crossdk.R
import com.renbelix.crossdk.network.ImageDownloadListener
import com.renbelix.crossdk.network.ImageDownloader
import com.renbelix.crossdk.utils.log.LogMessage
import com.renbelix.crossdk.utils.log.UserLogger
import com.renbelix.crossdk.views.listener.CrossDKContentCallback
import com.renbelix.crossdk.views.position.CrossDKPosition
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

abstract class SwipeableView : BaseView {

    private var defaultStartSwipeEventX = 0.0f
    /**
     * Reset to 0 after each gesture; ACTION_DOWN overwrites it with the raw start x.
     */
    private var startSwipeEventX = defaultStartSwipeEventX
    private var clickableViewClicked = false
    private var userIsSwiping = false
    var isSwipeable = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    private fun onViewSwiped() {
        // The isShowing check makes repeated calls during one drag harmless, since the first
        // dismiss sets the view GONE.
        if (isShowing()) dismissView(false)
    }

    fun initBannerSubViews() {
        setAppImageViewIv(R.id.iv_av_x_promo_app)
        setStoreImageIv(R.id.iv_av_x_promo_market)
        setAppTitleTv(R.id.tv_av_x_promo_app_title)
        setAppDescriptionTv(R.id.tv_av_x_promo_app_description)
        setGetAppBtn(R.id.btn_av_x_promo_get_app)
        setCloseBtn(R.id.iv_av_x_promo_close_ad)
        // Passes false so the container gets no click listener; clicks arrive through
        // setSwipeToDismiss instead.
        setClickableView(R.id.ll_av_x_promo_container, false)
    }

    fun setPosition(position: CrossDKPosition) {
        when (position) {
            CrossDKPosition.BOTTOM_RAISED -> setRaisedPosition()
            else -> setNormalPosition()
        }
    }

    fun setSwipeToDismiss(swipeableView: View, clickableSubView: View) {
        clickableSubView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN){
                // Returning false below leaves the event unconsumed by the sub view, so this only
                // records that the press began on it.
                clickableViewClicked = true
            }
            performClick()
            false
        }
        // Dragging left moves the view; far enough dismisses it, otherwise it snaps back on release
        swipeableView.setOnTouchListener { view, event ->
            val rootView = (view.parent as View)
            val parentWidth = rootView.width.toFloat()
            val parentHeight = rootView.height.toFloat()
            val xMotion = event.rawX
            val xMovedBy = xMotion - startSwipeEventX
            // Centred x for the view, never below 0; for example, a parent 1080 wide and a view
            // 1000 wide give 40.
            val defaultXPos = max(0.0f, (parentWidth - view.width) / 2.0f)
            val viewX = view.x
            // A negative distance equal to a third of the parent's shorter side: a parent of 1080
            // x 1920 gives -360.
            val movementThreshold = -min(parentWidth, parentHeight) / swipeRatio
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    startSwipeEventX = event.rawX
                }
                MotionEvent.ACTION_UP    -> {
                    if (!userIsSwiping) {
                        if (clickableViewClicked) onViewClick()
                    } else {
                        // On release this compares the view's x, not the finger's travel, against
                        // the threshold.
                        if (viewX < movementThreshold) {
                            onViewSwiped()
                        } else {
                            view.animate().x(defaultXPos).setDuration(swipeDuration).start()
                        }
                    }
                    clickableViewClicked = false
                    userIsSwiping = false
                    startSwipeEventX = defaultStartSwipeEventX
                }
                MotionEvent.ACTION_CANCEL -> {
                    // A parent took the gesture: no click or dismiss, and the view goes back.
                    view.animate().x(defaultXPos).setDuration(swipeDuration).start()
                    clickableViewClicked = false
                    userIsSwiping = false
                    startSwipeEventX = defaultStartSwipeEventX
                }
                MotionEvent.ACTION_MOVE  -> {
                    // More than 20 px either way turns the gesture into a swipe, which suppresses
                    // the click on release even when isSwipeable is false.
                    if (!userIsSwiping && abs(xMovedBy) > minDistanceToActivateSwipe) {
                        userIsSwiping = true
                    }
                    if (isSwipeable && xMotion < startSwipeEventX) {
                        // Example: a start at 500 with the finger at 300 moves the view to min(40,
                        // -160) = -160, while the finger at 100 gives -400, past -360, so the view
                        // dismisses. Reaching within 5 px of the screen's left edge also
                        // dismisses.
                        if (xMovedBy < movementThreshold || xMotion < minDistanceFromBorderToDismiss) {
                            onViewSwiped()
                        } else {
                            view.animate().x(min(defaultXPos, xMovedBy + defaultXPos)).setDuration(0)
                                .start()
                        }
                    }
                }
            }
            performClick()
            // Consuming every event keeps the later MOVE and UP events coming to this listener.
            return@setOnTouchListener true
        }
    }

    fun setupBanner(
        rAppId: String,
        name: String,
        description: String,
        logoUrl: String,
        isBannerFormat: Boolean
    ) {
        setRecommendedAppId(rAppId)
        setAppTitleTvText(name)
        setAppDescriptionTvText(description)
        // The text is set at once, but the logo arrives through the listener; on failure the whole
        // view is hidden and the error is reported.
        ImageDownloader.Request().url(logoUrl).execute(object : ImageDownloadListener {
            override fun onFailure(exception: Exception?) {
                hideParentView()
                contentCallback?.onShowContentError()
                UserLogger.e(LogMessage.LOG_SHOW_CONTENT_ERROR)
            }

            override fun onResponse(bitmap: Bitmap) {
                setAppImageIvImage(bitmap)
                if (isBannerFormat) {
                    // For the banner format, swiping and the configured close-button visibility
                    // only apply after the logo has loaded.
                    closeBtn.visibility = closeBtnVisibility
                    isSwipeable = true
                }
            }
        })
    }

    companion object {
        /**
         * Divisor for the swipe threshold; the duration is the snap-back time in milliseconds, and
         * both distances are pixels.
         */
        private const val swipeRatio = 3
        private const val swipeDuration = 150L
        private const val minDistanceFromBorderToDismiss = 5
        private const val minDistanceToActivateSwipe = 20.0f
    }
}
