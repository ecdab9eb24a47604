/*
 * Keeps the preload state of a recommendation view and decides, when it is shown, which display
 * path a subclass runs. load() records the callback, asks the subclass to load and starts a
 * 30-minute expiry timer, and the subclass reports success through onPreloadCompleted(). show()
 * reads the flags to pick a path and cancels the timer afterwards. A timer that finishes first
 * marks the load expired and stops the video through the inherited player controls.
 */
package com.renbelix.crossdk.views.base

import android.content.Context
import android.util.AttributeSet
import com.renbelix.crossdk.utils.log.LogMessage
import com.renbelix.crossdk.utils.log.UserLogger
import com.renbelix.crossdk.utils.time.XPCountDownTimer
import com.renbelix.crossdk.views.listener.CrossDKLoadCallback

/**
 * This abstract class supports what CrossDK loaders needs in common.
 */
@Suppress("MemberVisibilityCanBePrivate")
abstract class BaseLoader : BaseVideoManager {

    private companion object {
        private const val LOAD_TIMEOUT_TIME = 1800000L  // 30 min
        private const val TIMEOUT_INTERVAL = 900000L  // 15 min
    }

    /**
     * Set by show() when a requested preload had not succeeded, recording that a banner replaced
     * the video.
     */
    var isForcedBanner = false
    var isInstantRecommendation = false
    var isPreloadSuccess = false
    var isPreloadRequested = false
    var isVideoAvailable = true

    var loadCallback: CrossDKLoadCallback? = null
    private var isExpired = false
    private var countdownTimer: XPCountDownTimer? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * The callback is stored before the preload starts, so a completion or expiry reported during
     * loading reaches it. A new preload clears an earlier expiry.
     */
    fun load(crossDKLoadCallback: CrossDKLoadCallback?){
        this.loadCallback = crossDKLoadCallback
        isPreloadRequested = true
        isExpired = false

        loadSpecificRecommendation()

        launchTimeoutTimer()
        UserLogger.v(LogMessage.LOG_LOAD_STARTED)
    }

    fun onPreloadCompleted() {
        isPreloadSuccess = true

        UserLogger.v(LogMessage.LOG_LOAD_SUCCESS)
        loadCallback?.onRecommendationLoaded()
    }

    /**
     * Expiry wins over every other state and stays set until the next load(). Example: load() was
     * called, onPreloadCompleted() has not run yet, and the video is available, so the third
     * branch forces a banner and clears isVideoAvailable. A later show() after a successful load
     * then takes the banner path, because load() does not reset that flag.
     */
    fun show() {
        if (isExpired) {
            loadCallback?.onRecommendationExpired()
        } else if (isPreloadRequested && isPreloadSuccess && isVideoAvailable) {
            showLoadedRecommendation()
        } else if (isPreloadRequested && isPreloadSuccess && !isVideoAvailable) {
            showBannerRecommendation()
        } else if (isPreloadRequested && !isPreloadSuccess && isVideoAvailable) {
            isForcedBanner = true
            isVideoAvailable = false
            showForcedBanner()
        } else {
            isInstantRecommendation = true
            loadInstantRecommendation()
        }

        // Cancelling after every branch keeps a shown recommendation from being reported as
        // expired later.
        invalidateTimeoutTimer()
    }

    private fun launchTimeoutTimer() {
        // Only one timer runs at a time, so calling load() again before show() or expiry does not
        // restart the countdown.
        if (countdownTimer == null) {
            countdownTimer = object : XPCountDownTimer(LOAD_TIMEOUT_TIME, TIMEOUT_INTERVAL) {
                // The ticks every 15 minutes do nothing; only the finish matters.
                override fun onTimerTick(timeLeft: Long) {}

                override fun onTimerFinish() {
                    isExpired = true
                    // Clearing the reference lets the next load() start a fresh timer.
                    countdownTimer = null

                    loadCallback?.onRecommendationExpired()
                    stopVideoPlaying()
                    UserLogger.v(LogMessage.LOG_LOAD_EXPIRED)
                }
            }
            countdownTimer?.start()
        }
    }

    private fun invalidateTimeoutTimer() {
        countdownTimer?.cancel()
        countdownTimer = null
    }

    abstract fun loadSpecificRecommendation()
    abstract fun loadInstantRecommendation()
    abstract fun showBannerRecommendation()
    abstract fun showLoadedRecommendation()
    abstract fun showForcedBanner()
}
