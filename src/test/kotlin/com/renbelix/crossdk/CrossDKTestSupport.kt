/*
 * Shared helpers for the CrossDK Robolectric tests. They pump the main looper while worker threads
 * finish, and register the Play Store package and an advertising-id service with Robolectric. They
 * also start the SDK against a local server, give MediaPlayer the promo video's media info and
 * record view callbacks.
 */
package com.renbelix.crossdk

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import com.renbelix.crossdk.network.OnInitCrossDKListener
import org.robolectric.Shadows.shadowOf
import playservices.AdvertisingIdBinder
import stubserver.CrossDKServer

/** Runs the main looper until the condition holds: network answers come from worker threads. */
fun idleUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
    // Each round sleeps, then idles the main looper so results posted from other threads run.
    // check throws IllegalStateException after the deadline. With the 5000 ms default and 5 ms
    // sleeps, at most about a thousand rounds run.
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "Timed out waiting" }
        Thread.sleep(5)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** Installs the Play Store and an advertising-id service, as a device has them. */
fun installAdvertisingId(app: Application, id: String?, limitAdTracking: Boolean = false) {
    // Installing the com.android.vending package makes the Play Store appear present.
    shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.vending" })
    // Binding an intent with the advertising-id action and package returns an AdvertisingIdBinder,
    // which answers with id and limitAdTracking.
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        Intent(AdvertisingIdBinder.ACTION).setPackage(AdvertisingIdBinder.PACKAGE),
        ComponentName(AdvertisingIdBinder.PACKAGE, "AdvertisingIdService"),
        AdvertisingIdBinder(id, limitAdTracking)
    )
}

class InitResult : OnInitCrossDKListener {
    var success = false
    var failure: Exception? = null
    /**
     * Done as soon as either callback has run.
     */
    val done get() = success || failure != null
    override fun onInitSuccess() { success = true }
    override fun onInitFailure(exception: Exception) { failure = exception }
}

/** Starts the stand-in server for appId and CrossDK against it; returns the server. */
fun startCrossDK(app: Application, appId: String = "com.example.host", apiKey: String = "key-1", sentKey: String = apiKey,
                 folder: java.io.File = java.io.File("stubs/stubserver")): Pair<CrossDKServer, InitResult> {
    // The server serves files from folder. Its URL becomes the SDK's baseUrl before init.
    val server = CrossDKServer(appId, apiKey, folder).start()
    CrossDKConfig.Setting.baseUrl = server.baseUrl
    // "ad-id-1" is the id that CrossDKStartTest expects to find in the log.
    installAdvertisingId(app, "ad-id-1")
    val result = InitResult()
    // sentKey can differ from apiKey, which makes the server reject the start.
    CrossDKConfig.init(app, appId, sentKey, "user-1", result)
    // Returns only after init has reported. The server keeps running, and the caller must stop it.
    idleUntil { result.done }
    return server to result
}

/** What a device's decoder would tell Robolectric's MediaPlayer about the downloaded video. */
fun givePromoVideoMediaInfo(app: Application, durationMs: Int = 10_000, preparationDelayMs: Int = 0) {
    // ShadowMediaPlayer can prepare a data source only after media info is registered for it. This
    // registers promo.mp4 in the cache dir with the given duration and preparation delay.
    org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
        org.robolectric.shadows.util.DataSource.toDataSource(java.io.File(app.cacheDir, "promo.mp4").absolutePath),
        org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(durationMs, preparationDelayMs)
    )
}

/** Records every CrossDK view callback by name. */
class Events : com.renbelix.crossdk.views.listener.CrossDKContentCallback,
    com.renbelix.crossdk.views.listener.CrossDKLoadCallback,
    com.renbelix.crossdk.views.listener.CrossDKRewardedCallback {
    /**
     * Names are appended in callback order, so tests can check both presence and order.
     */
    val names = mutableListOf<String>()
    override fun onRecommendationDisplayed() { names += "displayed" }
    override fun onRecommendationClosed() { names += "closed" }
    override fun onRecommendationClicked() { names += "clicked" }
    override fun onNoRecommendation() { names += "noRecommendation" }
    override fun onShowContentError() { names += "showContentError" }
    override fun onUnsupportedApiVersion() { names += "unsupportedApi" }
    override fun onConfigurationError() { names += "configurationError" }
    override fun onRecommendationLoaded() { names += "loaded" }
    override fun onRecommendationLoadFailure() { names += "loadFailure" }
    override fun onRecommendationExpired() { names += "expired" }
    override fun onUserRewarded() { names += "rewarded" }
}
