/*
 * Connects a VideoPlayer and its close, timer and sound views, found by id in this view, and
 * forwards player events to abstract hooks that subclasses implement. The setters must run before
 * the methods that use their views. soundBtn, closeBtnIv and timerTv are lateinit, so calling
 * enableVideoSound(), muteVideo() or setCountDownTimer() first throws. setCountDownTimer() hides
 * the close controls during a countdown, and the player's pause and resume events hold and
 * continue that inherited timer.
 */
package com.renbelix.crossdk.views.base

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.renbelix.crossdk.controller.CrossDKController
import com.renbelix.crossdk.utils.time.XPCountDownTimer
import com.renbelix.crossdk.views.subviews.VideoPlayer

/**
 * This abstract class supports what CrossDK video AD's loaders needs in common.
 */
@Suppress("MemberVisibilityCanBePrivate")
abstract class BaseVideoManager : SwipeableView {

    private companion object {
        private const val COUNTDOWN_TIMER_TIME = 5000L // 5 sec
        private const val COUNTDOWN_TIMER_INTERVAL = 1000L // 1 sec
        private const val VOLUME_ON = 1.0f // Full volume
        private const val VOLUME_OFF = 0.0f // Full mute
    }

    private lateinit var soundBtn: CheckBox
    lateinit var closeBtnIv: ImageView
    private lateinit var timerTv: TextView
    private var videoPlayer: VideoPlayer? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    abstract fun updateCloseButtonState(isVideoPlaying: Boolean)
    abstract fun onVideoPrepared()
    abstract fun onVideoError()

    open fun onVideoCompletion() {
        // If currentTrackingLinks is null or has no completion link, a null link is passed to the
        // controller.
        CrossDKController.onAdEvent(currentTrackingLinks?.videoCompletionLink)
        updateCloseButtonState(false)
    }

    //<editor-fold desc="Init View related methods">
    fun setCloseButtonIv(viewId: Int) {
        closeBtnIv = findViewById(viewId)
    }

    fun setTimerTv(viewId: Int) {
        timerTv = findViewById(viewId)
    }

    fun setSoundButton(viewId: Int) {
        soundBtn = findViewById(viewId)
        soundBtn.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                videoPlayer?.setVolume(VOLUME_ON)
            } else {
                videoPlayer?.setVolume(VOLUME_OFF)
            }
        }
    }

    open fun setCountDownTimer(isRewarded: Boolean) {
        // Rewarded ads count down the whole video duration, or 0 when there is no player; other
        // ads wait a fixed 5000 ms.
        val countDownDuration = if (isRewarded) (videoPlayer?.duration ?: 0L) else COUNTDOWN_TIMER_TIME
        // The countdown starts only when the close control is meant to be visible and the player
        // does not report a zero duration.
        if (closeBtnVisibility == View.VISIBLE && videoPlayer?.duration != 0L) {
            closeBtnIv.visibility = View.GONE
            closeBtn.visibility = View.GONE
            timerTv.visibility = View.VISIBLE
            this.countDownTimer = object : XPCountDownTimer(countDownDuration, COUNTDOWN_TIMER_INTERVAL) {
                override fun onTimerTick(timeLeft: Long) {
                    // Shows whole seconds left, truncated: 4500 ms shows "4".
                    timerTv.text = "${(timeLeft / 1000)}"
                }

                override fun onTimerFinish() {
                    timerTv.visibility = View.GONE
                    // The close button state then reflects whether the video is still playing.
                    updateCloseButtonState(videoPlayer?.isPlaying == true)
                }
            }.start()
        }
    }

    fun setVPLayoutParams(videoViewLayoutParams: RelativeLayout.LayoutParams) {
        videoPlayer?.setCustomLayoutParams(videoViewLayoutParams)
    }

    fun setVideoPlayer(viewId: Int) {
        // A missing view leaves videoPlayer null instead of throwing.
        videoPlayer = findViewById(viewId)
        videoPlayer?.setOnPreparedListener { onVideoPrepared() }
        // Returning true marks the error as handled, so no completion event follows it.
        videoPlayer?.setOnErrorListener { _, _, _ -> onVideoError(); true }
        videoPlayer?.setOnCompletionListener { onVideoCompletion() }
        // Pausing and resuming the timer with the video keeps the countdown in step with playback.
        videoPlayer?.setOnPausedListener { countDownTimer?.pause() }
        videoPlayer?.setOnResumedListener { countDownTimer?.resume() }
    }

    fun initVideoSource(videoUrl: String) {
        videoPlayer?.setSource(Uri.parse(videoUrl))
    }

    fun startVideoPlaying() {
        videoPlayer?.play()
    }

    fun stopVideoPlaying() {
        videoPlayer?.stop()
    }

    fun enableVideoSound() {
        videoPlayer?.setVolume(VOLUME_ON)
        // When the checkbox state changes, checking it also triggers the listener set in
        // setSoundButton(), which applies the same volume again.
        soundBtn.isChecked = true
    }

    fun muteVideo() {
        videoPlayer?.setVolume(VOLUME_OFF)
        soundBtn.isChecked = false
    }
    //</editor-fold>
}
