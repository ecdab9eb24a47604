/*
 * Clips an ImageView's drawing to a rectangle the size of the view, with corners of a fixed
 * radius. onSizeChanged rebuilds that rectangle on every resize. onDraw turns it into a fresh clip
 * path before the image is drawn.
 */
package com.renbelix.crossdk.views.subviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView

internal class XPRoundedImageView : ImageView {

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
		// Width and height are still 0 during construction, so the rectangle stays empty until the
		// first onSizeChanged.
		initImageHolder(width, height)
	}

	private lateinit var rect: RectF
	private val clipPath = Path()

	companion object {
	    private const val radius = 15f
	}

	private fun initImageHolder(w: Int, h: Int) {
		rect = RectF(0f, 0f, w.toFloat(), h.toFloat())
	}

	override fun onDraw(canvas: Canvas?) {
		clipPath.reset()
		clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW)
		canvas?.clipPath(clipPath)
		super.onDraw(canvas)
	}

	override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
		initImageHolder(w, h)
		super.onSizeChanged(w, h, oldw, oldh)
	}
}
