/*
 * Drives the CrossDK mid-size and interstitial views through load, show, video playback and close
 * against the local server, using the main looper's clock for timers. prepare starts the server,
 * registers the promo video's media info and attaches the view. loadAndShow loads the view, waits
 * for the loaded callback and then shows it. Tests advance time with runClock or idleFor. They
 * check the close button, the countdown text, the fullscreen flag, the callbacks in Events and the
 * tracking hits the server counted.
 */
package com.renbelix.crossdk

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.TextView
import com.renbelix.crossdk.views.CrossDKInterstitialView
import com.renbelix.crossdk.views.CrossDKMidSizeView
import com.renbelix.crossdk.views.shared.SharedView
import com.renbelix.crossdk.views.subviews.VideoPlayer
import java.io.File
import java.nio.file.Files
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.CrossDKServer

@RunWith(RobolectricTestRunner::class)
class CrossDKVideoViewsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = Events()
    /**
     * Kept in a field so that stopServer can stop it even when a test fails.
     */
    private var server: CrossDKServer? = null

    @After
    fun stopServer() {
        server?.stop()
    }

    private fun <V : SharedView> prepare(view: V, appId: String = "com.example.host", preparationDelayMs: Int = 0,
                                         withVideoFile: Boolean = true): V {
        // Without the video file, the server answers its address with a 404.
        val folder = if (withVideoFile) File("stubs/stubserver") else Files.createTempDirectory("crossdk").toFile().also {
            // The copy lacks only media/promo.mp4, so everything else the server serves stays the
            // same.
            File("stubs/stubserver").copyRecursively(it)
            File(it, "media/promo.mp4").delete()
        }
        // appId selects which recommendation the server answers with.
        server = startCrossDK(app, appId, folder = folder).first
        // preparationDelayMs lets tests show the view before the video has finished preparing.
        givePromoVideoMediaInfo(app, preparationDelayMs = preparationDelayMs)
        activity.setContentView(view)
        // Content callbacks go to the same Events object as the load callback, so one list holds
        // all of them in order.
        view.setCrossDKContentCallback(events)
        return view
    }

    private fun <V : SharedView> loadAndShow(view: V): V {
        view.load(events)
        idleUntil { "loaded" in events.names }
        view.show()
        return view
    }

    /**
     * Advances the main looper clock by the given number of seconds, running the timers that fall
     * due.
     */
    private fun runClock(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Infix and binds tighter than !=, so this tests the FLAG_FULLSCREEN bit.
     */
    private fun isFullscreen() = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0

    @Test
    fun midSizeWithVideoPlaysMutedAndClosesAfterTheCountdown() {
        val view = loadAndShow(prepare(CrossDKMidSizeView(activity)))
        assertTrue(view.isShowing())
        assertFalse(view.findViewById<CheckBox>(R.id.ms_cb_av_x_promo_btn_sound).isChecked)
        assertEquals(View.GONE, view.closeBtn.visibility)
        assertEquals(View.VISIBLE, view.findViewById<TextView>(R.id.ms_tv_av_x_promo_close_ad_timer).visibility)
        // Close stays hidden at 4 seconds of play and shows by 6, after which the view accepts
        // swipes.
        runClock(4)
        assertEquals(View.GONE, view.closeBtn.visibility)
        runClock(2)
        assertEquals(View.VISIBLE, view.closeBtn.visibility)
        assertTrue(view.isSwipeable)
        runClock(5)
        // After 11 seconds in all, past the 10 s duration registered by default, the server must
        // count exactly one completion hit.
        idleUntil { server!!.trackingCount("completion") == 1 }
    }

    @Test
    fun midSizeWithoutVideoShowsAsBanner() {
        // The test expects this app id's recommendation to carry no video, so the banner layout is
        // shown.
        val view = loadAndShow(prepare(CrossDKMidSizeView(activity), appId = "com.example.puzzle"))
        assertTrue(view.isShowing())
        assertNotNull(view.findViewById(R.id.ll_av_x_promo_container))
        assertEquals("Road Racer", view.findViewById<TextView>(R.id.tv_av_x_promo_app_title).text)
    }

    @Test
    fun interstitialPlaysFullscreenWithSoundAndCloses() {
        val view = loadAndShow(prepare(CrossDKInterstitialView(activity)))
        assertTrue(view.isShowing())
        assertEquals("Puzzle Path", view.findViewById<TextView>(R.id.tv_av_x_promo_app_title).text)
        // The interstitial starts with sound: its sound box is checked, unlike the mid-size
        // view's.
        assertTrue(view.findViewById<CheckBox>(R.id.i_cb_av_x_promo_btn_sound).isChecked)
        assertTrue(isFullscreen())
        runClock(6)
        assertEquals(View.VISIBLE, view.closeBtn.visibility)
        // Closing clears fullscreen, sends one dismiss tracking hit and reports closed.
        view.closeBtn.performClick()
        assertFalse(isFullscreen())
        idleUntil { server!!.trackingCount("dismiss") == 1 }
        assertTrue("closed" in events.names)
    }

    @Test
    fun rewardedKeepsCloseHiddenUntilTheVideoCompletes() {
        val view = prepare(CrossDKInterstitialView(activity))
        view.setRewarded(true, events)
        loadAndShow(view)
        // In rewarded mode, close stays hidden at 8 s and there is no reward yet. By 11 s, past
        // the 10 s video, both appear.
        runClock(8)
        assertEquals(View.GONE, view.closeBtn.visibility)
        assertFalse("rewarded" in events.names)
        runClock(3)
        assertEquals(View.VISIBLE, view.closeBtn.visibility)
        assertTrue("rewarded" in events.names)
    }

    @Test
    fun showWithoutLoadPlaysOnceTheVideoIsPrepared() {
        val view = prepare(CrossDKMidSizeView(activity))
        // Showing without load fetches the recommendation itself and marks it instant.
        view.show()
        idleUntil { view.isShowing() }
        assertTrue(view.isInstantRecommendation)
        idleUntil { view.findViewById<VideoPlayer>(R.id.ms_vp_av_x_promo_video_player).isPlaying }
        assertEquals(View.VISIBLE, view.findViewById<TextView>(R.id.ms_tv_av_x_promo_close_ad_timer).visibility)
    }

    @Test
    fun showCancelsTheExpiry() {
        val view = loadAndShow(prepare(CrossDKMidSizeView(activity)))
        // Once shown, the 30-minute expiry no longer fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30))
        assertFalse("expired" in events.names)
    }

    @Test
    fun countdownPausesWithTheVideo() {
        val view = prepare(CrossDKInterstitialView(activity))
        view.setRewarded(true, events)
        loadAndShow(view)
        val player = view.findViewById<VideoPlayer>(R.id.i_vp_av_x_promo_video_player)
        // 3 s of play, then 20 s paused, leaves close hidden because the countdown follows the
        // video. 8 s more, 11 s of play in all, reveals it.
        runClock(3)
        player.pause()
        runClock(20)
        assertEquals(View.GONE, view.closeBtn.visibility)
        player.play()
        runClock(8)
        assertEquals(View.VISIBLE, view.closeBtn.visibility)
    }

    @Test
    fun showBeforeTheVideoIsReadyShowsTheForcedBanner() {
        // A 60 s preparation delay keeps the video unready for the rest of the test.
        val view = prepare(CrossDKMidSizeView(activity), preparationDelayMs = 60_000)
        view.load(events)
        // The player is in the layout, so the video branch was chosen, but it is still preparing.
        idleUntil { view.findViewById<View>(R.id.ms_vp_av_x_promo_video_player) != null }
        // Showing now falls back to the forced banner.
        view.show()
        assertTrue(view.isForcedBanner)
        assertTrue(view.isShowing())
        assertNotNull(view.findViewById(R.id.ll_av_x_promo_container))
    }

    @Test
    fun unshownRecommendationExpiresAfterThirtyMinutes() {
        val view = prepare(CrossDKMidSizeView(activity))
        view.load(events)
        idleUntil { "loaded" in events.names }
        // Without show, 30 minutes bring expired. A later show reports expired again and shows
        // nothing, and only a new load makes show work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30))
        assertEquals(listOf("loaded", "expired"), events.names)
        view.show()
        assertEquals(listOf("loaded", "expired", "expired"), events.names)
        assertFalse(view.isShowing())
        view.load(events)
        idleUntil { events.names.count { it == "loaded" } == 2 }
        view.show()
        assertTrue(view.isShowing())
    }

    @Test
    fun videoThatCannotBeFetchedFallsBackToTheBanner() {
        // With promo.mp4 missing, the video request gets a 404 and the view falls back to the
        // banner.
        val view = loadAndShow(prepare(CrossDKMidSizeView(activity), withVideoFile = false))
        assertTrue(view.isShowing())
        assertNotNull(view.findViewById(R.id.ll_av_x_promo_container))
    }

    @Test
    fun interstitialFallenBackToTheBannerLeavesFullscreenOnClose() {
        val view = prepare(CrossDKInterstitialView(activity), withVideoFile = false)
        // show makes the window fullscreen before the fallback, and closing the banner still
        // clears the flag.
        view.show()
        idleUntil { view.findViewById<View>(R.id.ll_av_x_promo_container) != null }
        assertTrue(isFullscreen())
        view.closeBtn.performClick()
        assertFalse(isFullscreen())
    }

    @Test
    fun noRecommendationReportsBothFailures() {
        val view = prepare(CrossDKInterstitialView(activity), appId = "com.example.puzzle")
        view.load(events)
        idleUntil { "loadFailure" in events.names }
        // A load with no recommendation reports loadFailure and then noRecommendation, in that
        // order.
        assertEquals(listOf("loadFailure", "noRecommendation"), events.names)
    }
}
