/*
 * Drives three SDKs end to end inside one Robolectric test and prints what each step returns: the
 * Yandex network adapters through XMediator, the AppHarbr ad-quality wrapper, and CrossDK's views
 * against a CrossDKServer. Callback-driven work is made synchronous by idleUntil, which drains the
 * main looper until a flag set by a callback turns true and fails after ten seconds. await builds
 * on idleUntil to run suspend calls without a dispatcher. The three sections share the one
 * activity created with the class, and run() calls them in a fixed order.
 */
package com.renbelix.example

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.mediators.AdLoadCallback
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityMediation
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityServiceConfiguration
import com.drabenex.xmediator.core.domain.mediation.adapters.LoadListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedShowListener
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.mediation.yandex.XMediatorYandexMediationNetwork
import com.renbelix.crossdk.CrossDKConfig
import com.renbelix.crossdk.network.OnInitCrossDKListener
import com.renbelix.crossdk.views.listener.CrossDKLoadCallback
import com.weldedor.android.xmediator.core.api.ConsentUtils
import com.weldedor.xmediator.tools.appharbr.AppHarbrAdQuality
import com.weldedor.xmediator.tools.appharbr.utils.openIntegrationDashboard
import java.io.File
import java.lang.ref.WeakReference
import java.time.Duration
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import playservices.AdvertisingIdBinder
import stubserver.CrossDKServer

/**
 * Does the host's part for the three pieces: the XMediator host for the Yandex network and the
 * AppHarbr ad quality, and an app with its device for CrossDK.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ExampleRun {
    /**
     * The application Robolectric created for this test. Every SDK gets it as its context.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * setup() takes the activity through create, start and resume, so its lateinit views exist
     * before run() starts.
     */
    private val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()

    @Test
    fun run() {
        // A failed cast or a timeout anywhere throws, and JUnit records the run as failed.
        // ExampleLauncher then prints the trace and exits with code 1.
        yandex()
        appHarbr()
        crossDK()
    }

    private fun yandex() {
        println("== XMediator Yandex network")
        val network = XMediatorYandexMediationNetwork()
        // The network methods take the activity weakly. The strong reference held by this class
        // keeps it alive for the whole run.
        val weak = WeakReference<android.app.Activity>(activity)
        // Called before initialize only to print what the network returns at that point. The
        // result is printed as it is, not unwrapped.
        println("bidder token before initialize: ${network.createBannerServerBidderAdapter()}")
        ConsentUtils.additionalConsent = "1~7.42"
        val params = mapOf<String, Any>("verbose" to true, "adapter_consent_resolver" to true, "ac_vendor_id" to "42",
            "com_weldedor_xmediator_is_child_directed" to false)
        // Both calls are suspend functions run through await, and the printed values are their
        // results as returned.
        println("initialize: ${await { network.initialize(params, app, weak) }}; isInitialized: ${await { network.isInitialized(params, app) }}")
        // Map plus pair builds a new map: the init parameters plus the ad unit and signal data.
        // params stays unchanged for the call without ad_unit_id below.
        val unit = params + ("ad_unit_id" to "R-M-DEMO-1") + ("signaldata" to "bid-data")
        // The cast to Either.Success on the next line throws ClassCastException on an error
        // result, which ends the run as a failure.
        val interstitial = await { network.createInterstitialAdapter(unit, app, weak) }
        (interstitial as Either.Success).value.run { load(printing("interstitial")); show(activity, printing("interstitial")) }
        val rewarded = await { network.createRewardedAdapter(unit, app, weak) }
        (rewarded as Either.Success).value.run { load(printing("rewarded")); show(activity, printing("rewarded")) }
        // The cast applies to the whole await result, so banner is already the success value's
        // wrapper.
        val banner = await { network.createBannerAdapter(BannerSize(320, 50), unit, app, weak) } as Either.Success
        banner.value.load(printing("banner"))
        // The view is read after load because YandexBannerAdapter creates it inside load; before
        // load it is null.
        activity.adSlot.addView(banner.value.view)
        println("  banner view added: ${banner.value.view}")
        // One bidder adapter each for the interstitial, video and banner ad types. Each token is
        // loaded through await and printed.
        for (bidder in listOf(network.createInterstitialServerBidderAdapter(), network.createVideoServerBidderAdapter(), network.createBannerServerBidderAdapter())) {
            println("  bidder token: ${await { (bidder as Either.Success).value.loadBidderToken() }}")
        }
        // Passes params, which lacks ad_unit_id, and prints whatever result the network gives.
        // Nothing is cast here.
        println("interstitial without ad_unit_id: ${await { network.createInterstitialAdapter(params, app, weak) }}")
        // The view leaves the slot before destroy. YandexBannerAdapter's destroy releases the view
        // and nulls its field.
        activity.adSlot.removeView(banner.value.view)
        banner.value.destroy()
    }

    private fun appHarbr() {
        println("== XMediator AppHarbr ad quality")
        val quality = AppHarbrAdQuality()
        // The configuration lacks api_key. The result is printed as returned, so the run continues
        // either way.
        println("initialize without api_key: ${await { quality.initialize(app, AdQualityServiceConfiguration(mapOf("test" to "true"))) }}")
        // targeted_networks_ids is one comma-separated string, with a space after the comma.
        val params = mapOf<String, Any>("api_key" to "demo-key", "test" to "true", "targeted_networks_ids" to "1, 2")
        println("initialize: ${await { quality.initialize(app, AdQualityServiceConfiguration(params)) }}")
        val blockedReport = AdQualityAdMonitorListener { println("  blocked report: $it") }
        val interstitial = quality.monitor(AdQualityAdInfo(AdType.INTERSTITIAL, AdQualityMediation.ADMOB, null))
        // start returns Any, cast here to AdLoadCallback and then called in place of the host's
        // own callback. The host's lambda prints whatever reaches it.
        val loadCallback = interstitial.start(blockedReport, AdLoadCallback { println("  host's load got: $it") }) as AdLoadCallback
        loadCallback.onAdLoaded("AdMob interstitial #1")
        val bannerView = android.view.View(activity)
        // Banner monitoring gets the view inside its AdQualityAdInfo and a plain Any() where a
        // load callback would go. Its return value is ignored.
        quality.monitor(AdQualityAdInfo(AdType.BANNER, AdQualityMediation.MAX, bannerView)).start(blockedReport, Any())
        println("  interstitial canShow: ${interstitial.canShow()}, getAdToShow: ${interstitial.getAdToShow<Any>()}")
        // Blocks the same ad string just reported loaded, so the canShow printed next can be
        // compared with the one printed before.
        AppHarbr.blockAd("AdMob interstitial #1", shouldLoadNewAd = true)
        println("  after the block, canShow: ${interstitial.canShow()}")
        // openIntegrationDashboard is called with a known and then an unknown network name, and
        // AppHarbr.openedDashboard is read after each.
        openIntegrationDashboard("admob")
        println("dashboard for admob opened: ${AppHarbr.openedDashboard}")
        openIntegrationDashboard("unknown")
        println("dashboard for unknown: logged as an error, still ${AppHarbr.openedDashboard}")
    }

    private fun crossDK() {
        println("== CrossDK")
        // The server knows the app id and one key. start is then called with a different key and
        // with that key, and each call waits for its outcome before the next.
        val server = CrossDKServer("com.example.host", "demo-api-key").start()
        // Set before any start, so init and recommendation requests go to this server.
        CrossDKConfig.Setting.baseUrl = server.baseUrl
        CrossDKConfig.Setting.logLevel = CrossDKConfig.LOG.NONE
        // Must run before start, because init first reads the advertising id and reports a failure
        // when it gets none.
        installDevice()
        start("wrong-api-key")
        start("demo-api-key")

        // loadAndWait returns only once onRecommendationLoaded fires, so show runs on a loaded
        // view.
        loadAndWait("banner") { activity.banner.load(it) }
        activity.banner.show()
        activity.banner.onViewClick() // the user's tap: the store page opens

        // As a device's decoder would, tell Robolectric's MediaPlayer what the downloaded video holds.
        val video = DataSource.toDataSource(File(app.cacheDir, "promo.mp4").absolutePath)
        // Registered before the mid-size load, so the player finds it when the view opens that
        // path. MediaInfo(10_000, 0) gives a 10 000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(video, ShadowMediaPlayer.MediaInfo(10_000, 0))
        loadAndWait("mid-size") { activity.midSize.load(it) }
        activity.midSize.show()
        println("  [mid-size] playing muted; close button visible: ${activity.midSize.closeBtn.isShown}")
        // runClock moves the looper's clock without real waiting. The close button is printed
        // before and after these 6 seconds.
        runClock(6)
        println("  [mid-size] after the countdown, close button visible: ${activity.midSize.closeBtn.isShown}")
        // Five more seconds make 11 s in all, past the 10 s duration registered for promo.mp4.
        runClock(5)

        loadAndWait("interstitial") { activity.interstitial.load(it) }
        activity.interstitial.show()
        // 8 seconds and then 3 more, 11 s in all, with the close button printed at each point.
        runClock(8)
        println("  [interstitial] rewarded video at 8 s, close button visible: ${activity.interstitial.closeBtn.isShown}")
        runClock(3)
        println("  [interstitial] video done, close button visible: ${activity.interstitial.closeBtn.isShown}")
        // After the click, the sleep gives background work time before idleUntil starts polling
        // the server for a dismiss tracking call.
        activity.interstitial.closeBtn.performClick()
        Thread.sleep(300)
        idleUntil { server.trackingCount("dismiss") >= 1 }
        // Prints the server's count for each of the five tracking kinds, for example "show=1,
        // impression=1, …".
        println("tracking calls counted by the server: " +
            listOf("show", "impression", "click", "dismiss", "completion").joinToString { "$it=${server.trackingCount(it)}" })
        // Stopped last, after every tracking count has been read.
        server.stop()
    }

    /** Loads a view and runs the main looper until its recommendation is ready. */
    private fun loadAndWait(name: String, load: (CrossDKLoadCallback) -> Unit) {
        // Set only by onRecommendationLoaded. A load failure leaves it false, so idleUntil times
        // out after 10 s and the run fails.
        var loaded = false
        // Delegation to PrintingCallback keeps every other load callback printing as usual. Only
        // onRecommendationLoaded is replaced, to also set the flag.
        load(object : CrossDKLoadCallback by PrintingCallback(name) {
            override fun onRecommendationLoaded() {
                println("  [$name] onRecommendationLoaded")
                loaded = true
            }
        })
        idleUntil { loaded }
    }

    private fun start(apiKey: String) {
        // Both outcomes set done, so start returns after either. init posts its outcome to the
        // main looper, which idleUntil drains.
        var done = false
        CrossDKConfig.init(app, "com.example.host", apiKey, "user-1", object : OnInitCrossDKListener {
            override fun onInitSuccess() { println("start with $apiKey: onInitSuccess"); done = true }
            override fun onInitFailure(exception: Exception) { println("start with $apiKey: onInitFailure($exception)"); done = true }
        })
        idleUntil { done }
    }

    /** The device's part: the Play Store and Play services' advertising-id service. */
    private fun installDevice() {
        // Installs a package named com.android.vending in Robolectric's package manager.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.vending" })
        // Maps the intent for AdvertisingIdBinder's action and package to that binder. A
        // bindService for it then connects to this object, which carries the given id and false.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(AdvertisingIdBinder.ACTION).setPackage(AdvertisingIdBinder.PACKAGE),
            ComponentName(AdvertisingIdBinder.PACKAGE, "AdvertisingIdService"),
            AdvertisingIdBinder("38400000-8cf0-11bd-b23e-10b96e40000d", false)
        )
    }

    /**
     * One object serves as both load and show listener, printing each event under the given name.
     */
    private fun printing(name: String) = object : LoadListener, RewardedShowListener {
        override fun onLoaded() = println("  [$name] loaded")
        override fun onFailedToLoad(error: AdapterLoadError) = println("  [$name] failed to load: $error")
        override fun onShowed() = println("  [$name] shown")
        override fun onFailedToShow(message: String) = println("  [$name] failed to show: $message")
        override fun onClicked() = println("  [$name] clicked")
        override fun onDismissed() = println("  [$name] dismissed")
        override fun onEarnedReward() = println("  [$name] reward earned")
    }

    /** Runs a suspending host call; what it dispatches to the main thread runs as the looper idles. */
    private fun <T> await(block: suspend () -> T): T {
        var result: Result<T>? = null
        // startCoroutine runs the block on this thread until it first suspends. The completion
        // then stores its Result, which ends the wait.
        block.startCoroutine(Continuation(EmptyCoroutineContext) { result = it })
        idleUntil { result != null }
        // getOrThrow rethrows a failure from the block. A success is returned unwrapped.
        return result!!.getOrThrow()
    }

    private fun idleUntil(condition: () -> Boolean) {
        // A 10 s deadline. The condition is tested first, so a condition that is already true
        // returns without idling.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out" }
            Thread.sleep(5)
            // idle runs only the main-looper tasks due now; the 5 ms sleep lets other threads post
            // their work first.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * idleFor advances the main looper's clock by the given seconds and runs every task that falls
     * due within that span.
     */
    private fun runClock(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
}
