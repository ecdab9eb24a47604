/*
 * Full-screen interstitial ad view built on SharedView. It requests an INTERSTITIAL creative in
 * the context's creative orientation, binds the layout's subviews, and on display switches to
 * fullscreen and sets up the close-button countdown. In rewarded mode the close button stays
 * hidden while the video plays, and the rewarded callback fires when the video completes. destroy
 * turns fullscreen back off only when isFullscreenActive shows this view turned it on.
 */
package com.renbelix.crossdk.views

import android.content.Context
import android.content.res.Configuration
import android.media.AudioManager
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import com.renbelix.crossdk.R
import com.renbelix.crossdk.controller.CrossDKController
import com.renbelix.crossdk.models.CreativeType
import com.renbelix.crossdk.utils.activateFullscreen
import com.renbelix.crossdk.utils.disableFullScreen
import com.renbelix.crossdk.utils.getCreativeOrientation
import com.renbelix.crossdk.utils.getSystemOrientation
import com.renbelix.crossdk.utils.inflateLayout
import com.renbelix.crossdk.views.listener.CrossDKRewardedCallback
import com.renbelix.crossdk.views.shared.SharedView

class CrossDKInterstitialView : SharedView {

    private lateinit var closeBannerBtnIv: ImageView

    /**
     * Set through setRewarded; it is passed to setCountDownTimer and decides whether video
     * completion pays out a reward.
     */
    private var isRewarded = false
    private var isFullscreenActive = false
    /**
     * Non-null only while isRewarded is true, because setRewarded discards the callback otherwise.
     */
    private var rewardedListener: CrossDKRewardedCallback? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle)

    /**
     * Preloaded and instant requests ask for the same creative, with the orientation read from the
     * context at call time.
     */
    override fun loadSpecificRecommendation() {
        CrossDKController.getRecommendation(CreativeType.INTERSTITIAL, context.getCreativeOrientation(), this)
    }

    override fun loadInstantRecommendation() {
        CrossDKController.getRecommendation(CreativeType.INTERSTITIAL, context.getCreativeOrientation(), this)
    }

    override fun inflateSpecificLayout() {
        context.inflateLayout(this, R.layout.view_interstitiel)
        initSubViews()
        setupAttributes(R.styleable.CrossDKInterstitialView, R.styleable.CrossDKInterstitialView_show_close_button)
    }

    override fun inflateBanner() {
        super.inflateBanner()
        // The banner fallback applies the same show_close_button attribute as the full
        // interstitial layout.
        setupAttributes(R.styleable.CrossDKInterstitialView, R.styleable.CrossDKInterstitialView_show_close_button)
    }

    private fun initSubViews() {
        setAppImageViewIv(R.id.iv_av_x_promo_app)
        setStoreImageIv(R.id.iv_av_x_promo_market)
        setAppTitleTv(R.id.tv_av_x_promo_app_title)
        setAppDescriptionTv(R.id.tv_av_x_promo_app_description)
        setGetAppBtn(R.id.btn_av_x_promo_get_app)
        setCloseBtn(R.id.i_v_av_x_promo_close_ad)
        setClickableView(R.id.i_rl_av_x_promo_container, true)
        setVideoPlayer(R.id.i_vp_av_x_promo_video_player)
        setSoundButton(R.id.i_cb_av_x_promo_btn_sound)
        setCloseButtonIv(R.id.i_iv_av_x_promo_close_ad)
        setTimerTv(R.id.i_tv_av_x_promo_close_ad_timer)
        closeBannerBtnIv = findViewById(R.id.iv_av_x_promo_close_ad)
        // Both calls run after setVideoPlayer and setSoundButton have bound the views they
        // configure.
        setVideoPlayerLayoutParams()
        configureVideoSound()
    }

    private fun setVideoPlayerLayoutParams() {
        // In landscape the player fills the parent's height and wraps its width. Any other
        // orientation fills the width and wraps the height, and both cases are centred in the
        // parent.
        val videoEmbeddedLayoutParams = when (getSystemOrientation(context)) {
            Configuration.ORIENTATION_LANDSCAPE -> RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
            else -> RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        }
        videoEmbeddedLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
        setVPLayoutParams(videoEmbeddedLayoutParams)
    }

    /**
     * Control mute button based on device ringer mode
     */
    private fun configureVideoSound() {
        val am = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        val ringerMode = am?.ringerMode
        // Sound is enabled only in RINGER_MODE_NORMAL. Silent mode, vibrate mode or a missing
        // AudioManager all mute the video.
        if (ringerMode == null || ringerMode != AudioManager.RINGER_MODE_NORMAL)
            muteVideo()
        else
            enableVideoSound()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Player params are recomputed before the superclass handles the change, so the new
        // orientation picks the matching size rule.
        setVideoPlayerLayoutParams()
        super.onConfigurationChanged(newConfig)
    }

    override fun updateCloseButtonState(isVideoPlaying: Boolean) {
        //rewarded ads keep the close button hidden while the video plays
        if (isRewarded && isVideoPlaying)
            return
        // Both close views take the shared closeBtnVisibility value.
        closeBtnIv.visibility = closeBtnVisibility
        closeBtn.visibility = closeBtnVisibility
    }

    /**
     * Activate fullscreen
     */
    override fun showInstantDisplay() {
        super.showInstantDisplay()
        // Fullscreen is entered here only for instant video creatives; loaded recommendations
        // enter it in showLoadedRecommendation.
        if (isInstantRecommendation && isVideoAvailable) {
            context.activateFullscreen()
            isFullscreenActive = true
        }
    }

    /**
     * Activate fullscreen
     */
    override fun showLoadedRecommendation() {
        super.showLoadedRecommendation()
        setCountDownTimer(isRewarded)
        context.activateFullscreen()
        isFullscreenActive = true
    }

    override fun onVideoCompletion() {
        super.onVideoCompletion()
        if (isRewarded)
            // The reward fires on each video completion while rewarded; a null listener is
            // skipped.
            rewardedListener?.onUserRewarded()
    }

    override fun onVideoPrepared() {
        super.onVideoPrepared()
        // Instant displays start playback and the countdown only once the player is prepared.
        // Loaded recommendations already set the countdown in showLoadedRecommendation.
        if (isInstantRecommendation) {
            startVideoPlaying()
            setCountDownTimer(isRewarded)
        }
    }

    /**
     * Disable fullscreen if this view turned it on, even when the video has since fallen back to a
     * banner
     */
    override fun destroy() {
        super.destroy()
        if (isFullscreenActive) {
            isFullscreenActive = false
            context.disableFullScreen()
        }
    }

    fun setRewarded(rewarded: Boolean, rewardedCallback: CrossDKRewardedCallback?) {
        isRewarded = rewarded
        // Passing false drops any callback, so a non-rewarded view never calls onUserRewarded.
        rewardedListener = if (rewarded) rewardedCallback else null
    }
}
