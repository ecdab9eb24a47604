package com.renbelix.crossdk

import android.app.Application
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CrossDKStartTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun startReportsSuccess() {
        val (server, result) = startCrossDK(app)
        assertTrue(result.failure.toString(), result.success)
        server.stop()
    }
}
