package com.renbelix.crossdk.views.subviews

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

/**
 * The get-app button of a recommendation.
 */
internal class XPButton(context: Context, attrs: AttributeSet?) : Button(context, attrs)
