/*
 * Embeddable mid-size ad view built on SharedView that always requests a MID_SIZE creative in
 * LANDSCAPE orientation, whatever the device orientation. It binds the ms_-prefixed subviews,
 * starts muted and installs swipe-to-dismiss on the clickable container's parent. Swiping is
 * enabled whenever the close-button state is updated, or on an instant video display whose close
 * button is not visible.
 */
package com.renbelix.crossdk.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.renbelix.crossdk.R
import com.renbelix.crossdk.controller.CrossDKController
import com.renbelix.crossdk.models.CreativeOrientation
import com.renbelix.crossdk.models.CreativeType
import com.renbelix.crossdk.utils.inflateLayout
import com.renbelix.crossdk.views.shared.SharedView

/**
 * CrossDKMidSizeView : can be embedded in every views
 */
class CrossDKMidSizeView : SharedView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle)

    override fun loadSpecificRecommendation() {
        CrossDKController.getRecommendation(CreativeType.MID_SIZE, CreativeOrientation.LANDSCAPE, this)
    }

    override fun loadInstantRecommendation() {
        CrossDKController.getRecommendation(CreativeType.MID_SIZE, CreativeOrientation.LANDSCAPE, this)
    }

    override fun inflateSpecificLayout() {
        context.inflateLayout(this, R.layout.view_mid_size)
        initSubViews()
        setupAttributes(R.styleable.CrossDKMidSizeView, R.styleable.CrossDKMidSizeView_show_close_button)
        // The cast requires the container's parent to be a View; clickableView was bound in
        // initSubViews just before.
        setSwipeToDismiss(clickableView.parent as View, clickableView)
    }

    override fun inflateBanner() {
        super.inflateBanner()
        setupAttributes(R.styleable.CrossDKMidSizeView, R.styleable.CrossDKMidSizeView_show_close_button)
    }

    private fun initSubViews() {
        setAppImageViewIv(R.id.ms_iv_av_x_promo_app)
        setStoreImageIv(R.id.ms_iv_av_x_promo_market)
        setAppTitleTv(R.id.ms_tv_av_x_promo_app_title)
        setAppDescriptionTv(R.id.ms_tv_av_x_promo_app_description)
        setGetAppBtn(R.id.ms_btn_av_x_promo_get_app)
        setCloseBtn(R.id.ms_iv_av_x_promo_close_ad)
        // The close button and its image are bound to the same view id.
        setCloseButtonIv(R.id.ms_iv_av_x_promo_close_ad)
        setClickableView(R.id.ms_ll_av_x_promo_container, false)
        setTimerTv(R.id.ms_tv_av_x_promo_close_ad_timer)
        setVideoPlayer(R.id.ms_vp_av_x_promo_video_player)
        setSoundButton(R.id.ms_cb_av_x_promo_btn_sound)
        // The mid-size video is muted on every inflate, regardless of ringer mode.
        muteVideo()
    }

    override fun updateCloseButtonState(isVideoPlaying: Boolean) {
        // Only closeBtn is updated and isVideoPlaying is ignored, so swiping is enabled whether or
        // not the video is playing.
        closeBtn.visibility = closeBtnVisibility
        isSwipeable = true
    }

    override fun showInstantDisplay() {
        super.showInstantDisplay()
        /*
            Allow the user to swipe the view when the view is considered ad (close button is hidden)
         */
        if (isInstantRecommendation && isVideoAvailable && closeBtnVisibility != VISIBLE)
            isSwipeable = true
    }

    override fun showLoadedRecommendation() {
        super.showLoadedRecommendation()
        // The mid-size countdown is always the non-rewarded kind.
        setCountDownTimer(false)
    }

    override fun onVideoPrepared() {
        super.onVideoPrepared()
        if (isInstantRecommendation) {
            startVideoPlaying()
            setCountDownTimer(false)
        }
    }


}
