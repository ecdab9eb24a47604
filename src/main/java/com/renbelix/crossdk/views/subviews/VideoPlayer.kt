/*
 * Plays one video in a TextureView through a single MediaPlayer and measures itself to keep the
 * video's aspect ratio. init creates the player once, unless the view is in edit mode.
 * onSurfaceTextureAvailable later attaches the texture's Surface to that player. A video reaches
 * the player in one of two ways. setSource downloads a file, then calls setDataSource and
 * prepareAsync on the existing player. createSource replaces the player with one that
 * MediaPlayer.create has already prepared. Listeners are held in fields, so they can reach a
 * replacement player or be fired for download failures. pause and play share isPaused, which also
 * lets each new texture frame restart playback while paused.
 */
package com.renbelix.crossdk.views.subviews

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.RelativeLayout
import com.renbelix.crossdk.network.VideoDownloadListener
import com.renbelix.crossdk.network.VideoDownloader
import com.renbelix.crossdk.utils.log.DebugLogger
import com.renbelix.crossdk.utils.log.LogMessage
import com.renbelix.crossdk.utils.log.UserLogger
import java.io.File
import java.io.IOException

internal class VideoPlayer : TextureView, TextureView.SurfaceTextureListener {

    /**
     * Stays null in edit mode or after MediaPlayer.create fails, which is why every call goes
     * through ?.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Last video size from sizeChangedListener. While either is 0, onMeasure keeps the default
     * size.
     */
    private var mVideoWidth: Int = 0
    private var mVideoHeight: Int = 0
    /**
     * pausedListener fires on every pause. resumedListener fires only on the first play after a
     * pause.
     */
    private var pausedListener: (() -> Unit)? = null
    private var resumedListener: (() -> Unit)? = null
    /**
     * Read at call time by the wrapper in setupMediaPlayer, so a player created later still
     * reaches the latest listener.
     */
    private var preparedListener: MediaPlayer.OnPreparedListener? = null
    /**
     * Kept so that reportSourceError can report download and data-source failures, which the
     * player itself never raises.
     */
    private var errorListener: MediaPlayer.OnErrorListener? = null
    /**
     * Kept so createSource can give it to a replacement player and so onSurfaceTextureDestroyed
     * can release it.
     */
    private var surface: Surface? = null

    private var sizeChangedListener: MediaPlayer.OnVideoSizeChangedListener? =
        MediaPlayer.OnVideoSizeChangedListener { _, width, height ->
            mVideoWidth = width
            mVideoHeight  = height

            // A size of 0 means it is not known yet, so layout is only redone once both sides are
            // real.
            if (width != 0 && height != 0) {
                requestLayout()
            }
        }

    /**
     * Set by pause, cleared by the next successful play.
     */
    private var isPaused: Boolean = false

    constructor(context: Context) : super(context) {
        this.init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
        : super(context, attrs, defStyleAttr) {
        this.init()
    }

    /* -------------------------------------------------------------------------------------------
     *  private methods
     * ------------------------------------------------------------------------------------------- */

    private fun init() {
        // In a layout preview no player is created, so the view is an empty texture and every
        // player call does nothing.
        if (!isInEditMode) {
            // Without this registration the surface callbacks never run, and the player never gets
            // a Surface to draw into.
            surfaceTextureListener = this
            mediaPlayer = MediaPlayer()

            VideoDownloader.init(context)

            setupMediaPlayer()
            requestFocus()
        }
    }

    /**
     * Runs once for each MediaPlayer instance, from init and from createSource.
     */
    private fun setupMediaPlayer() {
        mediaPlayer?.run {
            setScreenOnWhilePlaying(true)
            setOnPreparedListener { mp -> preparedListener?.onPrepared(mp) }
            setOnVideoSizeChangedListener(sizeChangedListener)
        }
    }

    /* -------------------------------------------------------------------------------------------
     *  override methods
     * ------------------------------------------------------------------------------------------- */

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // getDefaultSize returns the spec size for EXACTLY and AT_MOST, and the video size for
        // UNSPECIFIED. These values are kept while the video size is unknown.
        var width = TextureView.getDefaultSize(mVideoWidth, widthMeasureSpec)
        var height = TextureView.getDefaultSize(mVideoHeight, heightMeasureSpec)
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            val widthSpecMode = MeasureSpec.getMode(widthMeasureSpec)
            val widthSpecSize = MeasureSpec.getSize(widthMeasureSpec)
            val heightSpecMode = MeasureSpec.getMode(heightMeasureSpec)
            val heightSpecSize = MeasureSpec.getSize(heightMeasureSpec)

            // Example: an exact 1080x1080 slot with a 1920x1080 video. 1920*1080 > 1080*1080, so
            // the height becomes 1080*1080/1920 = 607 (integer division) and the width stays 1080.
            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                // the size is fixed
                width = widthSpecSize
                height = heightSpecSize

                // for compatibility, we adjust size based on aspect ratio
                if (mVideoWidth * height < width * mVideoHeight) {
                    width = height * mVideoWidth / mVideoHeight
                } else if (mVideoWidth  * height > width  * mVideoHeight) {
                    height = width  * mVideoHeight / mVideoWidth
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                // only the width is fixed, adjust the height to match aspect ratio if possible
                width = widthSpecSize
                // Example: an exact width of 720 with a 1920x1080 video gives a height of
                // 720*1080/1920 = 405.
                height = width  * mVideoHeight / mVideoWidth

                if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize) {
                    // couldn't match aspect ratio within the constraints
                    height = heightSpecSize
                }
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                // only the height is fixed, adjust the width to match aspect ratio if possible
                height = heightSpecSize
                width = height * mVideoWidth / mVideoHeight
                if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) {
                    // couldn't match aspect ratio within the constraints
                    width = widthSpecSize
                }
            } else {
                // neither the width nor the height are fixed, try to use actual video size
                width = mVideoWidth
                height = mVideoHeight

                // Example: AT_MOST 500x400 with a 1920x1080 video. The height is capped to 400,
                // giving a width of 711. That exceeds 500, so the width becomes 500 and the height
                // 500*1080/1920 = 281.
                if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize) {
                    // too tall, decrease both width and height
                    height = heightSpecSize
                    width = height * mVideoWidth / mVideoHeight
                }

                if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) {
                    // also too wide, decrease both width and height
                    width = widthSpecSize
                    height = width * mVideoHeight / mVideoWidth
                }
            }
        }

        setMeasuredDimension(width, height)
    }

    override fun onSurfaceTextureAvailable(
        surfaceTexture: SurfaceTexture,
        width: Int,
        height: Int
    ) {
        // If the player's state rejects setSurface, the exception is logged and the video has no
        // output.
        try {
            surface = Surface(surfaceTexture)
            mediaPlayer?.setSurface(surface)
        } catch (e: IllegalStateException) {
            DebugLogger.v(e)
            UserLogger.e(LogMessage.LOG_VIDEO_PLAYER_SURFACE_ERROR)
        }
    }

    /**
     * Releases the texture, the surface and the player. mediaPlayer keeps the released instance;
     * only createSource installs a new one.
     */
    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        surfaceTexture.release()
        surface?.release()
        mediaPlayer?.release()
        return true
    }

    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, w: Int, h: Int) {
        DebugLogger.v("onSurfaceTextureSizeChanged")
    }

    /**
     * While paused, each new frame calls play, which starts the player again and fires
     * resumedListener.
     */
    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
        if (isPaused)
            play()
    }

    /**
     * A video that is playing pauses when the window stops being visible. Nothing here resumes it
     * when the window becomes visible again.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        if (visibility != View.VISIBLE && isPlaying) {
            pause()
        }
        super.onWindowVisibilityChanged(visibility)
    }

    /* -------------------------------------------------------------------------------------------
     *  public methods
     * ------------------------------------------------------------------------------------------- */

    fun createSource(context: Context, source: Uri) {
        try {
            // MediaPlayer.create returns an already prepared player, or null on failure. With
            // null, every later call on mediaPlayer does nothing. The previous player is released,
            // the listeners are reattached to the new instance, which gets the current surface,
            // and preparedListener is told at once since it will not fire by itself.
            mediaPlayer?.release()
            mediaPlayer = MediaPlayer.create(context, source)
            setupMediaPlayer()
            // isAvailable is true only once the texture exists. Otherwise
            // onSurfaceTextureAvailable attaches the surface later.
            if (isAvailable) mediaPlayer?.setSurface(surface)
            mediaPlayer?.let { preparedListener?.onPrepared(it) }
            requestLayout()
            invalidate()
        } catch (e: IOException) {
            DebugLogger.v(e)
        } catch (e: IllegalArgumentException) {
            DebugLogger.v(e)
        } catch (e: IllegalStateException) {
            DebugLogger.v(e)
        }
    }

    /**
     * isPaused and pausedListener are updated before the player is paused, so they change even
     * with no player or a failing pause.
     */
    fun pause() {
        try {
            isPaused = true
            pausedListener?.invoke()
            mediaPlayer?.pause()
        } catch (e: IllegalStateException) {
            DebugLogger.v(e)
        }
    }

    /**
     * If start throws, isPaused stays true and resumedListener is not called.
     */
    fun play() {
        try {
            mediaPlayer?.start()

            if (isPaused) {
                resumedListener?.invoke()
                isPaused = false
            }

        } catch (e: IllegalStateException) {
            DebugLogger.v(e)
        }
    }

    fun setOnPausedListener(listener: () -> Unit) {
        this.pausedListener = listener
    }

    /**
     * Setting the listener directly on the current player replaces the forwarding wrapper, and
     * both call the same listener.
     */
    fun setOnPreparedListener(listener: MediaPlayer.OnPreparedListener) {
        this.preparedListener = listener
        mediaPlayer?.setOnPreparedListener(listener)
    }

    fun setOnResumedListener(listener: () -> Unit) {
        this.resumedListener = listener
    }

    fun setVolume(volume: Float) {
        mediaPlayer?.setVolume(volume, volume)
    }

    /**
     * stop is skipped unless the player is playing. The player is then released, so it cannot play
     * again until createSource replaces it.
     */
    fun stop() {
        try {
            if (isPlaying)
                mediaPlayer?.stop()

            mediaPlayer?.release()
            VideoDownloader.clearCache()
        } catch (e: IllegalStateException) {
            DebugLogger.v(e)
        }
    }

    /* -------------------------------------------------------------------------------------------
     *  internal methods
     * ------------------------------------------------------------------------------------------- */

    internal val duration: Long
        get() = mediaPlayer?.duration?.toLong() ?: 0L

    /**
     * Reports false when there is no player or the player is in a state that throws.
     */
    internal val isPlaying: Boolean
        get() {
            return try {
                mediaPlayer?.isPlaying ?: false
            } catch (e: IllegalStateException) {
                DebugLogger.v(e)
                false
            }
        }

    internal fun setCustomLayoutParams(lp: RelativeLayout.LayoutParams) {
        layoutParams = lp
        requestLayout()
    }

    /**
     * Applied to the current player only; the listener is not stored in a field.
     */
    internal fun setOnCompletionListener(listener: MediaPlayer.OnCompletionListener) {
        mediaPlayer?.setOnCompletionListener(listener)
    }

    /**
     * Stored so that a failed download or data source reaches it too.
     */
    internal fun setOnErrorListener(listener: MediaPlayer.OnErrorListener) {
        this.errorListener = listener
        mediaPlayer?.setOnErrorListener(listener)
    }

    private fun reportSourceError() {
        // The arguments follow MediaPlayer's own error callback: MEDIA_ERROR_UNKNOWN as the error
        // and MEDIA_ERROR_IO as the extra code.
        errorListener?.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO)
    }

    internal fun setSource(source: Uri) {
        // The download runs asynchronously. On success the file becomes the data source and is
        // prepared asynchronously, and preparedListener fires once it is ready. A failed download
        // or data source reaches errorListener.
        val videoDownloadListener = object : VideoDownloadListener {
            // The exception may be null. It is logged only when present, but the error is reported
            // either way.
            override fun onFailure(exception: Exception?) {
                exception?.run { DebugLogger.e(this) }
                reportSourceError()
            }
            override fun onResponse(file: File) {
                try {
                    // setDataSource works only on a player that has no source yet. A player that
                    // already has one, or has been released, throws IllegalStateException, which
                    // is handled below.
                    mediaPlayer?.setDataSource(file.absolutePath)
                    mediaPlayer?.prepareAsync()
                    requestLayout()
                    invalidate()
                } catch (e: IOException) {
                    DebugLogger.v(e)
                    reportSourceError()
                } catch (e: IllegalArgumentException) {
                    DebugLogger.v(e)
                    reportSourceError()
                } catch (e: IllegalStateException) {
                    DebugLogger.v(e)
                    reportSourceError()
                }
            }
        }

        // The download is requested with the string form of the Uri.
        VideoDownloader.Request().url(source.toString()).execute(videoDownloadListener)
    }
}
