/*
 * Runs CrossDKView inside a Robolectric activity against a local server from startCrossDK, and
 * checks how the banner loads, shows, handles taps, closes, swipes, fails and is positioned. Each
 * test that starts a server stores it in the server field, so the @After hook stops it.
 * loadedBanner is the shared setup: it registers the Events recorder as both the content callback
 * and the load callback, then waits with idleUntil until loading has finished. Assertions read the
 * event names recorded by Events and the per-kind tracking counts the server reports, so both the
 * order of events and the number of hits are checked.
 */
package com.renbelix.crossdk

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renbelix.crossdk.models.TrackingLinks
import com.renbelix.crossdk.views.CrossDKView
import com.renbelix.crossdk.views.position.CrossDKPosition
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.CrossDKServer

@RunWith(RobolectricTestRunner::class)
class CrossDKViewTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * JUnit creates a fresh test instance for each test method, so every test gets its own set-up
     * activity and its own Events recorder.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = Events()
    /**
     * Only tests that start a server set this; the safe call in stopServer lets the other tests
     * leave it null.
     */
    private var server: CrossDKServer? = null

    @After
    fun stopServer() {
        server?.stop()
    }

    private fun loadedBanner(): CrossDKView {
        // startCrossDK returns a pair, and only its first element, the server, is kept.
        server = startCrossDK(app).first
        val view = CrossDKView(activity)
        activity.setContentView(view)
        view.setCrossDKContentCallback(events)
        view.load(events)
        // Both conditions must hold before returning, so callers can show the banner knowing the
        // loaded event has fired and the close button is already visible.
        idleUntil { "loaded" in events.names && view.closeBtn.visibility == View.VISIBLE }
        return view
    }

    @Test
    fun loadThenShowFillsAndShowsTheBanner() {
        val view = loadedBanner()
        // Loading alone must not display the banner; only show makes it visible.
        assertFalse(view.isShowing())
        view.show()
        assertTrue(view.isShowing())
        // The title and description shown come from the server's recommendation.
        assertEquals("Farm Days", view.findViewById<TextView>(R.id.tv_av_x_promo_app_title).text)
        assertEquals("Grow crops and raise animals.", view.findViewById<TextView>(R.id.tv_av_x_promo_app_description).text)
        // Tracking hits reach the server asynchronously, so the test waits for exactly one show
        // hit and one impression hit instead of asserting at once.
        idleUntil { server!!.trackingCount("show") == 1 && server!!.trackingCount("impression") == 1 }
        // The list must match exactly: showing adds only displayed after loaded, with no further
        // events.
        assertEquals(listOf("loaded", "displayed"), events.names)
    }

    @Test
    fun showAloneRequestsAndShows() {
        server = startCrossDK(app).first
        val view = CrossDKView(activity)
        activity.setContentView(view)
        // No load happens first, so show by itself must fetch the content before the view can
        // become visible.
        view.show()
        idleUntil { view.isShowing() }
    }

    @Test
    fun tapOpensTheStorePageAndSendsTheClickLinkOnce() {
        val view = loadedBanner()
        view.show()
        // The two taps each report clicked, as the expected list below shows, while the click
        // tracking link must be sent only once.
        view.onViewClick()
        view.onViewClick()
        // Robolectric records the started intent instead of launching it, so the test can inspect
        // its action, target package and store URL.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("com.android.vending", intent.`package`)
        assertEquals("https://play.google.com/store/apps/details?id=com.example.farm", intent.dataString)
        // This real sleep gives a second click hit time to arrive, so a count of exactly one is
        // meaningful rather than a race.
        Thread.sleep(200)
        idleUntil { server!!.trackingCount("click") == 1 }
        assertEquals(listOf("loaded", "displayed", "clicked", "clicked"), events.names)
    }

    @Test
    fun closeButtonDismissesAndSendsTheDismissLink() {
        val view = loadedBanner()
        view.show()
        // performClick runs the close button's listener synchronously; only the tracking hit and
        // the hide are awaited.
        view.closeBtn.performClick()
        idleUntil { server!!.trackingCount("dismiss") == 1 && !view.isShowing() }
        assertTrue("closed" in events.names)
    }

    @Test
    fun swipeToTheLeftDismisses() {
        val view = loadedBanner()
        view.show()
        // Touches are sent to the clickable view's parent, which this test treats as the swipeable
        // view.
        val swipeable = view.clickableView.parent as View
        val time = SystemClock.uptimeMillis()
        // A down at x=500 followed 10 ms later by a move to x=2 is a 498-pixel drag to the left
        // within one gesture.
        swipeable.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 500f, 50f, 0))
        swipeable.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 2f, 50f, 0))
        // The view must hide right after the move, before any up event and without waiting; only
        // the dismiss hit is awaited.
        assertFalse(view.isShowing())
        idleUntil { server!!.trackingCount("dismiss") == 1 }
    }

    @Test
    fun failedRequestReportsNoRecommendationAndHides() {
        // The server is started only to be stopped at once, so the view's request fails; the
        // second element of the pair is ignored.
        val (started, _) = startCrossDK(app)
        started.stop()
        val view = CrossDKView(activity)
        view.setCrossDKContentCallback(events)
        view.load(events)
        idleUntil { "loadFailure" in events.names }
        // On failure, noRecommendation is reported first and loadFailure second, with nothing else
        // recorded.
        assertEquals(listOf("noRecommendation", "loadFailure"), events.names)
        assertFalse(view.isShowing())
    }

    @Test
    fun logoThatCannotBeFetchedReportsShowContentError() {
        server = startCrossDK(app).first
        val view = CrossDKView(activity)
        view.setCrossDKContentCallback(events)
        // Load is bypassed by passing a recommendation directly, with a logo URL under
        // /media/missing.png that the server is expected not to serve; the empty tracking links
        // keep tracking out of the result.
        view.onSdkRecommendationSuccess("com.example.farm", "Farm", "Crops", "${server!!.baseUrl}/media/missing.png",
            TrackingLinks("", "", "", ""))
        idleUntil { "showContentError" in events.names }
    }

    @Test
    fun startFailureReachesTheRegisteredView() {
        // The callback is registered before the server starts.
        val view = CrossDKView(activity)
        view.setCrossDKContentCallback(events)
        server = startCrossDK(app, sentKey = "wrong").first
        // The start with sentKey "wrong" must already have reported configurationError to the
        // registered view when startCrossDK returns, since nothing is awaited here.
        assertEquals(listOf("configurationError"), events.names)
    }

    @Test
    fun positionRaisesAndLowersTheView() {
        val view = CrossDKView(activity)
        activity.setContentView(view)
        // This same params object is read after each setPosition call, so setPosition is expected
        // to change these params in place.
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        view.setPosition(CrossDKPosition.BOTTOM_RAISED)
        // getDimension gives a float pixel value, and toInt truncates it to match the integer
        // margin.
        assertEquals(app.resources.getDimension(R.dimen.av_x_promo_v_bottom_raised_margin).toInt(), params.bottomMargin)
        view.setPosition(CrossDKPosition.BOTTOM)
        assertEquals(app.resources.getDimension(R.dimen.av_x_promo_large_margin).toInt(), params.bottomMargin)
    }
}
