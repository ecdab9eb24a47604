/*
 * Tests CrossDKConfig.init against the local server and an advertising-id service registered with
 * Robolectric. Each case checks the outcome and the messages UserLogger writes under the
 * Renbelix-crossdk tag. Every start waits through idleUntil until InitResult records success or
 * failure.
 */
package com.renbelix.crossdk

import android.app.Application
import android.util.Log
import com.renbelix.crossdk.utils.log.LogMessage
import com.renbelix.crossdk.utils.log.UserLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CrossDKStartTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Keeps only the message text of the SDK's user-facing log tag.
     */
    private fun userLogs() = ShadowLog.getLogsForTag("Renbelix-crossdk").map { it.msg }

    /**
     * Unlike startCrossDK, this starts no server and leaves baseUrl alone, so it suits failures
     * that come from the device setup.
     */
    private fun startWithDevice(configure: () -> Unit): InitResult {
        configure()
        val result = InitResult()
        CrossDKConfig.init(app, "com.example.host", "key-1", "user-1", result)
        idleUntil { result.done }
        return result
    }

    @Test
    fun startReadsTheDeviceIdAndInitializes() {
        // The VERBOSE level lets the device-id and success messages reach the log.
        CrossDKConfig.Setting.logLevel = CrossDKConfig.LOG.VERBOSE
        val (server, result) = startCrossDK(app)
        server.stop()
        assertTrue(result.failure.toString(), result.success)
        // The logged device id is the one that installAdvertisingId registered.
        assertTrue(LogMessage.LOG_DEVICE_ID + "ad-id-1" in userLogs())
        assertTrue(LogMessage.LOG_SDK_INIT_SUCCESS in userLogs())
    }

    @Test
    fun wrongApiKeyFails() {
        // The server expects key-1, so sending another key yields a 403 and an init failure.
        val (server, result) = startCrossDK(app, sentKey = "wrong")
        server.stop()
        assertNotNull(result.failure)
        assertTrue(LogMessage.LOG_API_STATUS_CODE_403 in userLogs())
    }

    @Test
    fun limitedTrackingFails() {
        // limitAdTracking set to true makes init fail even though an id is present.
        val result = startWithDevice { installAdvertisingId(app, "ad-id-1", limitAdTracking = true) }
        assertNotNull(result.failure)
        assertTrue(LogMessage.LOG_LIMITED_TRACKING_ENABLED in userLogs())
    }

    @Test
    fun noPlayStoreFails() {
        // Installing nothing leaves neither the Play Store nor the id service, so the device id
        // can't be read.
        val result = startWithDevice { }
        assertNotNull(result.failure)
        assertTrue(LogMessage.LOG_DEVICE_ID_INIT_FAILURE in userLogs())
    }

    @Test
    fun logLevelChoosesWhatUserLoggerPrints() {
        // NONE prints nothing, ERROR prints only errors and VERBOSE prints both. The log is
        // cleared before each level.
        for ((level, expected) in listOf(CrossDKConfig.LOG.NONE to emptyList(), CrossDKConfig.LOG.ERROR to listOf(Log.ERROR),
            CrossDKConfig.LOG.VERBOSE to listOf(Log.ERROR, Log.VERBOSE))) {
            ShadowLog.clear()
            CrossDKConfig.Setting.logLevel = level
            UserLogger.e("error")
            UserLogger.v("verbose")
            assertEquals(expected, ShadowLog.getLogsForTag("Renbelix-crossdk").map { it.type })
        }
    }
}
