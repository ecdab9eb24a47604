package com.renbelix.crossdk.network

import android.os.Process

/**
 * Runs each task on a new background thread with the Android thread priority it was given.
 */
internal class ThreadExecutor {
    private var priority = Process.THREAD_PRIORITY_DEFAULT

    fun setPriority(priority: Int): ThreadExecutor {
        this.priority = priority
        return this
    }

    fun execute(runnable: Runnable) {
        Thread {
            Process.setThreadPriority(priority)
            runnable.run()
        }.start()
    }
}
