/*
 * Base container for one app recommendation: a vertical, bottom-gravity LinearLayout that starts
 * hidden and registers itself as the controller's SDK-init listener. Subclasses call the id-based
 * setters to bind child views from their own layout, then fill those views through the text and
 * image setters. showParentView makes the view visible and reports show and impression events, and
 * onViewClick reports the click and opens the store page. dismissView hides the view, reports the
 * dismissal and detaches the listener through destroy. The tracking links and the recommended app
 * id are shared state that must be set from outside before showing.
 */
package com.renbelix.crossdk.views.base

import android.animation.Animator
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes
import com.renbelix.crossdk.R
import com.renbelix.crossdk.controller.CrossDKController
import com.renbelix.crossdk.models.TrackingLinks
import com.renbelix.crossdk.utils.hideKeyboard
import com.renbelix.crossdk.utils.use
import com.renbelix.crossdk.utils.log.DebugLogger
import com.renbelix.crossdk.utils.log.LogMessage
import com.renbelix.crossdk.utils.log.UserLogger
import com.renbelix.crossdk.utils.time.XPCountDownTimer
import com.renbelix.crossdk.views.iviews.SdkInitViewCallback
import com.renbelix.crossdk.views.listener.CrossDKContentCallback
import com.renbelix.crossdk.views.subviews.XPButton
import com.renbelix.crossdk.views.subviews.XPRoundedImageView
import com.safedk.android.utils.Logger

abstract class BaseView : LinearLayout, SdkInitViewCallback {
    var contentCallback: CrossDKContentCallback? = null
    var currentTrackingLinks: TrackingLinks? = null

    var countDownTimer: XPCountDownTimer? = null
    /**
     * showParentView does nothing unless this is true, and destroy resets it to false.
     */
    var isRecommendationAvailable = false
    /**
     * The value is only stored here; it reaches closeBtn when a subclass applies it, as
     * SwipeableView does after the logo loads.
     */
    var closeBtnVisibility = View.VISIBLE
    var attributesSet: AttributeSet? = null
        private set

    /**
     * Appended to GOOGLE_PLAY_URL to build the store link in onViewClick.
     */
    private var recommendedAppId: String = ""

    private lateinit var appTitleTv: TextView
    private lateinit var appDescriptionTv: TextView
    private lateinit var appImageIv: XPRoundedImageView
    private lateinit var getAppBtn: XPButton
    private lateinit var storeImageIv: ImageView
    lateinit var clickableView: ViewGroup
    lateinit var closeBtn: View

    constructor(context: Context) : super(context) {
        setupContainerAttributes()
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setupContainerAttributes()
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        setupContainerAttributes()
        init(attrs)
    }

    private fun animateViewOut() {
        // Slides the view 1000 px down; hideParentView runs from onAnimationEnd, so the view stays
        // visible while it slides.
        animate().translationY(TRANSLATION_THRESHOLD).setListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animator: Animator) {
                hideParentView()
            }

            override fun onAnimationCancel(animator: Animator) {
                DebugLogger.v("onAnimationCancel")
            }

            override fun onAnimationRepeat(animator: Animator) {
                DebugLogger.v("onAnimationRepeat")
            }

            override fun onAnimationStart(animator: Animator) {
                DebugLogger.v("onAnimationStart")
            }
        })
    }

    private fun init(attrs: AttributeSet?) {
        attributesSet = attrs
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            contentCallback?.onUnsupportedApiVersion()
        }
        // Registers this view to receive onSdkInitSuccess and onSdkInitFailure; destroy clears the
        // registration again.
        CrossDKController.setSdkInitListener(this)
        // Every instance starts GONE, and only showParentView makes it visible.
        hideParentView()
    }

    private fun setupContainerAttributes() {
        orientation = VERTICAL
        gravity = Gravity.BOTTOM
        elevation = resources.getDimension(R.dimen.av_x_promo_default_elevation)
        background = context.getDrawable(R.drawable.av_x_promo_background_transparent)
    }

    open fun destroy() {
        isRecommendationAvailable = false
        CrossDKController.setSdkInitListener(null)
    }

    open fun dismissView(isAnimated: Boolean) {
        // The callback, the dismiss event and destroy run right away, before an animated hide has
        // finished.
        if (isAnimated) animateViewOut() else hideParentView()
        contentCallback?.onRecommendationClosed()
        CrossDKController.onAdEvent(currentTrackingLinks?.dismissLink)
        UserLogger.v(LogMessage.LOG_RECOMMENDATION_CLOSED)
        destroy()
    }

    fun hideParentView() {
        visibility = View.GONE
    }

    fun isShowing(): Boolean {
        return visibility == View.VISIBLE
    }

    /**
     * Will be called if the SDK fails to initialize.
     * The view is hidden and the callback
     * [com.renbelix.crossdk.views.listener.CrossDKContentCallback.onConfigurationError]
     * will be called if provided
     */
    override fun onSdkInitFailure() {
        hideParentView()
        contentCallback?.onConfigurationError()
    }

    /**
     * Will be called if the SDK initializes successfully
     */
    override fun onSdkInitSuccess() {
        DebugLogger.v(LogMessage.LOG_SDK_INIT_SUCCESS)
    }

    /**
     * Will be called when the sub view has been clicked
     */
    fun onViewClick() {
        contentCallback?.onRecommendationClicked()
        UserLogger.v(LogMessage.LOG_RECOMMENDATION_CLICKED)

        // The click link is sent once per TrackingLinks value: the copy marked isClicked blocks
        // later sends until a new value is assigned.
        if (currentTrackingLinks != null && !currentTrackingLinks!!.isClicked) {
            CrossDKController.onAdEvent(currentTrackingLinks!!.clickLink)
            currentTrackingLinks = currentTrackingLinks!!.copy(isClicked = true)
        }

        try {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("$GOOGLE_PLAY_URL$recommendedAppId")
                // Restricting the intent to the Play Store package makes startActivity throw
                // ActivityNotFoundException when that app is absent, which sends control to the
                // fallback without a package.
                `package` = VENDING_PACKAGE
            }
            safeDkStartActivity(context, intent)
        } catch (exception: ActivityNotFoundException) {
            DebugLogger.v(exception)
            // Google play is not installed, open with a regular intent.
            safeDkStartActivity(
                context,
                Intent(Intent.ACTION_VIEW, Uri.parse("$GOOGLE_PLAY_URL$recommendedAppId"))
            )
        }
    }

    /**
     * Binding setters like this one must run before the matching text or image setter, or the
     * lateinit access throws.
     */
    fun setAppDescriptionTv(@IdRes viewId: Int) {
        appDescriptionTv = findViewById(viewId)
    }

    fun setAppDescriptionTvText(text: String) {
        appDescriptionTv.text = text
    }

    fun setAppImageIvImage(image: Bitmap) {
        appImageIv.setImageBitmap(image)
    }

    fun setAppImageViewIv(@IdRes viewId: Int) {
        appImageIv = findViewById(viewId)
    }

    fun setAppTitleTv(@IdRes viewId: Int) {
        appTitleTv = findViewById(viewId)
    }

    fun setAppTitleTvText(text: String) {
        appTitleTv.text = text
    }

    /**
     * With isClickSet false no listener is set here; SwipeableView then handles the click from its
     * touch listener.
     */
    fun setClickableView(@IdRes viewId: Int, isClickSet: Boolean) {
        clickableView = findViewById(viewId)
        if (isClickSet) {
            clickableView.setOnClickListener { onViewClick() }
        }
    }

    fun setCloseBtn(@IdRes viewId: Int) {
        closeBtn = findViewById(viewId)
        // The close button always dismisses with the slide-out animation.
        closeBtn.setOnClickListener { dismissView(true) }
    }

    fun setCloseButtonVisibility(visibility: Int) {
        this.closeBtnVisibility = visibility
    }

    fun setCrossDKContentCallback(crossDKContentCallback: CrossDKContentCallback) {
        this.contentCallback = crossDKContentCallback
    }

    fun setGetAppBtn(@IdRes viewId: Int) {
        getAppBtn = findViewById(viewId)
    }

    abstract fun inflateSpecificLayout()

    /**
     * This only takes effect when the layout params are margin params; otherwise the cast yields
     * null and nothing changes.
     */
    internal fun setNormalPosition() {
        (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin =
            resources.getDimension(R.dimen.av_x_promo_large_margin).toInt()
    }

    internal fun setRaisedPosition() {
        (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin =
            resources.getDimension(R.dimen.av_x_promo_v_bottom_raised_margin).toInt()
    }

    fun setRecommendedAppId(rAppId: String) {
        this.recommendedAppId = rAppId
    }

    fun setStoreImageIv(@IdRes viewId: Int) {
        storeImageIv = findViewById(viewId)
    }

    fun setupAttributes(viewId: IntArray, showCloseButtonId: Int) {
        // Reads the subclass's styleable array from the attributes captured at construction; the
        // close button stays visible unless the attribute is explicitly false, because true is the
        // default.
        context.obtainStyledAttributes(attributesSet, viewId).use { arr ->
            if (!arr.getBoolean(showCloseButtonId, true)) {
                setCloseButtonVisibility(View.GONE)
            }
        }
    }

    fun showParentView() {
        // The show link is sent on every call, even when the guard below returns; the impression
        // link and the displayed callback fire only when the view actually turns visible.
        CrossDKController.onAdEvent(currentTrackingLinks?.showLink)

        if (!isRecommendationAvailable || isShowing()) return

        hideKeyboard(context)
        visibility = View.VISIBLE

        CrossDKController.onAdEvent(currentTrackingLinks?.impressionLink)
        contentCallback?.onRecommendationDisplayed()
        UserLogger.v(LogMessage.LOG_RECOMMENDATION_DISPLAYED)
    }

    companion object {
        private const val GOOGLE_PLAY_URL = "https://play.google.com/store/apps/details?id="
        private const val VENDING_PACKAGE = "com.android.vending"
        /**
         * Pixel offset for the slide-out in animateViewOut.
         */
        private const val TRANSLATION_THRESHOLD = 1000f

        @JvmStatic
        fun safeDkStartActivity(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
