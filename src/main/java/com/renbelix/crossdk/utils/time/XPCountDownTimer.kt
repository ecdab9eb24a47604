/*
 * Wraps Android's CountDownTimer so a countdown can be paused and resumed. Each tick saves the
 * milliseconds left, pause cancels the running timer, and resume builds a new one from that saved
 * remainder. start must be called before pause, resume or cancel, because the inner timer is
 * lateinit.
 */
package com.renbelix.crossdk.utils.time

import android.os.CountDownTimer

abstract class XPCountDownTimer(millisInFuture: Long, interval: Long) {
    private var isTimerPaused: Boolean = false
    private lateinit var countDownTimer: CountDownTimer
    private var remainingTime = millisInFuture

    private var unitInterval = interval

    abstract fun onTimerFinish()

    abstract fun onTimerTick(millisUntilFinished: Long)

    private fun initCountDownTimer() {
        countDownTimer = object : CountDownTimer(remainingTime, unitInterval) {
            override fun onFinish() {
                onTimerFinish()
            }

            override fun onTick(millisUntilFinished: Long) {
                // Only ticks update this, so resume restarts from the last tick's value. For
                // example, it resumes at 4000 ms after the tick that reported 4000.
                remainingTime = millisUntilFinished
                onTimerTick(millisUntilFinished)
            }

        }.start()
    }

    fun cancel() {
        countDownTimer.cancel()
    }

    @Synchronized
    fun pause(): XPCountDownTimer {
        if (!isTimerPaused) {
            countDownTimer.cancel()
            isTimerPaused = true
        }
        return this
    }

    @Synchronized
    fun resume(): XPCountDownTimer {
        if (isTimerPaused) {
            initCountDownTimer()
            isTimerPaused = false
        }
        return this
    }

    @Synchronized
    fun start(): XPCountDownTimer {
        initCountDownTimer()
        return this
    }
}
