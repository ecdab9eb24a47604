/*
 * Builds one screen of CrossDK views for the example run to drive. A vertical column holds an
 * empty FrameLayout for a mediated banner, then a CrossDK banner and a mid-size view, and a root
 * FrameLayout holds the column and the interstitial. Each view reports its content, load and
 * reward callbacks through a PrintingCallback tagged with its name. The fields are lateinit and
 * assigned only in onCreate, so they must not be read before the activity is created.
 */
package com.renbelix.example

import android.app.Activity
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.renbelix.crossdk.views.CrossDKInterstitialView
import com.renbelix.crossdk.views.CrossDKMidSizeView
import com.renbelix.crossdk.views.CrossDKView
import com.renbelix.crossdk.views.listener.CrossDKContentCallback
import com.renbelix.crossdk.views.listener.CrossDKLoadCallback
import com.renbelix.crossdk.views.listener.CrossDKRewardedCallback

/**
 * The app's screen: a slot for the host's banner, a CrossDK banner and a mid-size view, with a rewarded interstitial over them.
 */
class ExampleActivity : Activity() {
    lateinit var banner: CrossDKView
    lateinit var midSize: CrossDKMidSizeView
    lateinit var interstitial: CrossDKInterstitialView
    /** Where the host puts a mediation banner. */
    lateinit var adSlot: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        banner = CrossDKView(this).apply { setCrossDKContentCallback(PrintingCallback("banner")) }
        midSize = CrossDKMidSizeView(this).apply { setCrossDKContentCallback(PrintingCallback("mid-size")) }
        interstitial = CrossDKInterstitialView(this).apply {
            setCrossDKContentCallback(PrintingCallback("interstitial"))
            // The same tag serves the content and the reward callbacks, so reward events print
            // under [interstitial] next to its display events.
            setRewarded(true, PrintingCallback("interstitial"))
        }
        // Created empty. ExampleRun adds the Yandex banner's view here and removes it again before
        // destroying that banner.
        adSlot = FrameLayout(this)
        val column = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        column.addView(adSlot)
        column.addView(banner)
        column.addView(midSize)
        setContentView(FrameLayout(this).apply {
            addView(column)
            // In a FrameLayout later children draw over earlier ones, so the interstitial, added
            // after the column, sits on top of the other views.
            addView(interstitial)
        })
    }
}

/** Prints every CrossDK callback of one view. */
class PrintingCallback(private val view: String) : CrossDKContentCallback, CrossDKLoadCallback, CrossDKRewardedCallback {
    /**
     * The two-space indent matches the lines ExampleRun prints, so these events nest under each
     * "==" section header.
     */
    private fun print(event: String) = println("  [$view] $event")
    override fun onRecommendationDisplayed() = print("onRecommendationDisplayed")
    override fun onRecommendationClosed() = print("onRecommendationClosed")
    override fun onRecommendationClicked() = print("onRecommendationClicked")
    override fun onNoRecommendation() = print("onNoRecommendation")
    override fun onShowContentError() = print("onShowContentError")
    override fun onUnsupportedApiVersion() = print("onUnsupportedApiVersion")
    override fun onConfigurationError() = print("onConfigurationError")
    override fun onRecommendationLoaded() = print("onRecommendationLoaded")
    override fun onRecommendationLoadFailure() = print("onRecommendationLoadFailure")
    override fun onRecommendationExpired() = print("onRecommendationExpired")
    override fun onUserRewarded() = print("onUserRewarded")
}
