/*
 * Context helpers used by views for layout inflation, fullscreen, orientation, keyboard and
 * styled-attribute handling. The window and keyboard helpers act only when the Context is an
 * Activity and do nothing otherwise, so any context can be passed to them.
 */
package com.renbelix.crossdk.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.TypedArray
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import com.renbelix.crossdk.models.CreativeOrientation

/**
 * Replaces the parent's children with the inflated layout.
 */
internal fun Context.inflateLayout(parent: ViewGroup, layoutId: Int) {
    parent.removeAllViews()
    // With attachToRoot set to true, the inflated views go straight into parent. Removing the old
    // children first leaves exactly one copy.
    LayoutInflater.from(this).inflate(layoutId, parent, true)
}

/**
 * Only an Activity has a window to make fullscreen; other contexts are left alone.
 */
internal fun Context.activateFullscreen() {
    (this as? Activity)?.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
}

/**
 * Clearing a flag that was never added leaves the window unchanged.
 */
internal fun Context.disableFullScreen() {
    (this as? Activity)?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
}

/**
 * Every orientation other than landscape, including an undefined one, maps to PORTRAIT.
 */
internal fun Context.getCreativeOrientation(): CreativeOrientation =
    if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) CreativeOrientation.LANDSCAPE
    else CreativeOrientation.PORTRAIT

internal fun hideKeyboard(context: Context) {
    // With no focused view there is no window token to hide the keyboard from, so the function
    // returns early.
    val view = (context as? Activity)?.currentFocus ?: return
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Runs block on the array, then recycles it.
 */
internal inline fun <R> TypedArray.use(block: (TypedArray) -> R): R {
    try {
        return block(this)
    } finally {
        // Runs even when block throws. The array must not be used after this call.
        recycle()
    }
}
