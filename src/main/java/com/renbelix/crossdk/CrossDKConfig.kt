package com.renbelix.crossdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.renbelix.crossdk.controller.CrossDKController
import com.renbelix.crossdk.network.OnInitCrossDKListener
import com.renbelix.crossdk.network.ThreadExecutor
import com.renbelix.crossdk.network.api.CROSS_DK_BASE_URL
import com.renbelix.crossdk.utils.advertising.AdvertisingIdClient
import com.renbelix.crossdk.utils.getCrossDKVersion
import com.renbelix.crossdk.utils.log.LogMessage
import com.renbelix.crossdk.utils.log.UserLogger

/**
 * CrossDK's start and its settings. An app starts CrossDK once, then shows its views.
 */
object CrossDKConfig {

    /**
     * What UserLogger prints: nothing, errors only, or everything.
     */
    enum class LOG { NONE, ERROR, VERBOSE }

    object Setting {
        var logLevel: LOG = LOG.ERROR

        /**
         * Where CrossDKApi sends initialization and recommendation requests.
         */
        var baseUrl: String = CROSS_DK_BASE_URL
    }

    /**
     * Reads the advertising id on a worker thread, then initializes the SDK with the server. The
     * listener hears the outcome on the main thread.
     */
    fun init(context: Context, appId: String, apiKey: String, userId: String, listener: OnInitCrossDKListener? = null) {
        UserLogger.v(LogMessage.LOG_SDK_VERSION + getCrossDKVersion())
        UserLogger.v(LogMessage.LOG_INITIALIZING)
        val appContext = context.applicationContext
        ThreadExecutor().execute {
            val deviceId = try {
                AdvertisingIdClient.getAdvertisingIdInfo(appContext)
                    .takeUnless { it.isLimitAdTrackingEnabled }?.id?.takeUnless { it.isEmpty() }
                    ?: return@execute fail(listener, LogMessage.LOG_LIMITED_TRACKING_ENABLED, null)
            } catch (e: Exception) {
                return@execute fail(listener, LogMessage.LOG_DEVICE_ID_INIT_FAILURE, e)
            }
            UserLogger.v(LogMessage.LOG_DEVICE_ID + deviceId)
            Handler(Looper.getMainLooper()).post {
                CrossDKController.initSdk(appContext, appId, apiKey, userId, deviceId, listener)
            }
        }
    }

    private fun fail(listener: OnInitCrossDKListener?, message: String, cause: Exception?) {
        UserLogger.e(message)
        Handler(Looper.getMainLooper()).post {
            CrossDKController.onInitFailure(listener, cause ?: IllegalStateException(message))
        }
    }
}
