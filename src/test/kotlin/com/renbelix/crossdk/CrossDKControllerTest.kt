/*
 * Tests how CrossDKController parses recommendation responses and how the network layer reports
 * its outcomes. The parsing tests feed hand-built JSON straight to readRecommendation. The rest
 * send real requests to the local CrossDKServer and wait with idleUntil, because HttpClient and
 * the downloaders deliver results on the main looper after working on a background thread.
 */
package com.renbelix.crossdk

import android.app.Application
import android.graphics.Bitmap
import com.renbelix.crossdk.controller.CrossDKController
import com.renbelix.crossdk.exception.NetworkException
import com.renbelix.crossdk.models.CreativeOrientation
import com.renbelix.crossdk.models.CreativeType
import com.renbelix.crossdk.models.TrackingLinks
import com.renbelix.crossdk.network.HttpClient
import com.renbelix.crossdk.network.ImageDownloadListener
import com.renbelix.crossdk.network.ImageDownloader
import com.renbelix.crossdk.network.OnResponseListener
import com.renbelix.crossdk.network.Response
import com.renbelix.crossdk.network.VideoDownloadListener
import com.renbelix.crossdk.network.VideoDownloader
import com.renbelix.crossdk.views.iviews.BannerViewCallback
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CrossDKControllerTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Builds a Response with an empty header map, so only the body and status vary between cases.
     */
    private fun response(body: String, status: Int = 200) = Response(body.toByteArray(), status, "OK", emptyMap())

    /**
     * JSON member fragments that are spliced into the bodies below. The raw strings keep the inner
     * quotes literal.
     */
    private val links = """"impression_tracking_url":"i","show_tracking_url":"s","click_tracking_url":"c","dismiss_tracking_url":"d""""
    private val details = """"recommended_app_id":"com.a","app_details":{"name":"A","description":"D","logo_url":"l"}"""

    @Test
    fun readsARecommendationWithAVideo() {
        val model = CrossDKController.readRecommendation(response(
            """{$details,"video":{"video_url":"v","playing_completion_tracking_url":"p"},$links}"""))!!
        assertEquals("com.a", model.appId)
        assertEquals("v", model.videoUrl)
        // The test passes the links positionally as impression, dismiss, click, show. The video's
        // playing_completion_tracking_url fills videoCompletionLink.
        assertEquals(TrackingLinks("i", "d", "c", "s", videoCompletionLink = "p"), model.tracking)
    }

    @Test
    fun readsNullVideoValuesAsNoVideo() {
        // A null video object and the literal string "null" as video_url both read as no video.
        assertNull(CrossDKController.readRecommendation(response("""{$details,"video":null,$links}"""))!!.videoUrl)
        assertNull(CrossDKController.readRecommendation(response("""{$details,"video":{"video_url":"null"},$links}"""))!!.videoUrl)
        // Without a video member, the completion link is null.
        assertNull(CrossDKController.readRecommendation(response("""{$details,$links}"""))!!.tracking.videoCompletionLink)
    }

    @Test
    fun emptyOrBrokenAnswerHoldsNoRecommendation() {
        // An empty 204 body, a body lacking the tracking links and a body that is not JSON all
        // give null instead of throwing.
        assertNull(CrossDKController.readRecommendation(response("", 204)))
        assertNull(CrossDKController.readRecommendation(response("""{$details}""")))
        assertNull(CrossDKController.readRecommendation(response("not json")))
    }

    @Test
    fun nothingFittingGivesFailure() {
        // The test expects the server to hold nothing that fits a landscape interstitial for this
        // app id, so getRecommendation must end in onSdkRecommendationFailure.
        val server = startCrossDK(app, appId = "com.example.racer").first
        var outcome = ""
        val callback = object : BannerViewCallback {
            override fun onSdkRecommendationSuccess(rAppId: String, name: String, description: String, logoUrl: String, links: TrackingLinks) {
                outcome = rAppId
            }
            override fun onSdkRecommendationFailure() { outcome = "failure" }
        }
        CrossDKController.getRecommendation(CreativeType.INTERSTITIAL, CreativeOrientation.LANDSCAPE, callback)
        // The callback arrives through the main looper, so the test idles the looper until outcome
        // is set.
        idleUntil { outcome.isNotEmpty() }
        server.stop()
        assertEquals("failure", outcome)
    }

    /**
     * Holds the last response or failure, and the tests poll these fields.
     */
    private class Outcome : OnResponseListener {
        var response: Response? = null
        var failure: NetworkException? = null
        override fun onResponse(response: Response?) { this.response = response }
        override fun onFailure(exception: NetworkException) { failure = exception }
    }

    @Test
    fun httpClientReturnsTheErrorBody() {
        val server = stubserver.CrossDKServer("com.example.host", "key-1").start()
        val outcome = Outcome()
        // With a wrong key the server answers 403 with a JSON error body. HttpClient still
        // delivers this as a Response read from the error stream, not as a failure.
        HttpClient.Request("POST").url(server.baseUrl + "/v1/tracking/initialization").header("x-api-key", "bad")
            .body(org.json.JSONObject().put("app_id", "com.example.host")).execute(outcome)
        idleUntil { outcome.response != null }
        server.stop()
        assertEquals(403, outcome.response!!.status)
        assertEquals("API key mismatch", outcome.response!!.asJSONObject().getString("error"))
    }

    @Test
    fun httpClientReportsAnUnreachableServer() {
        val server = stubserver.CrossDKServer("com.example.host", "key-1").start()
        // Stopping the server before the request leaves its address unreachable, so the connection
        // throws and onFailure runs with a message.
        server.stop()
        val outcome = Outcome()
        HttpClient.Request("GET").url(server.baseUrl + "/track/show/x").execute(outcome)
        idleUntil { outcome.failure != null }
        assertNotNull(outcome.failure!!.message)
    }

    @Test
    fun downloadersReportAMissingOrMalformedAddress() {
        val failures = mutableListOf<String>()
        // A null address and a malformed one must each end in onFailure. idleUntil times out
        // unless both arrive.
        ImageDownloader.Request().url(null).execute(object : ImageDownloadListener {
            override fun onResponse(bitmap: Bitmap) {}
            override fun onFailure(exception: Exception?) { failures += "image" }
        })
        // VideoDownloader is initialized with the app before its Request is executed.
        VideoDownloader.init(app)
        VideoDownloader.Request().url("no address").execute(object : VideoDownloadListener {
            override fun onResponse(file: File) {}
            override fun onFailure(exception: Exception?) { failures += "video" }
        })
        idleUntil { failures.size == 2 }
    }
}
