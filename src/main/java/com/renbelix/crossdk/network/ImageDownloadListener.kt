/*
 * Receives a decoded bitmap, or a failure whose exception may be null.
 */
package com.renbelix.crossdk.network

import android.graphics.Bitmap

interface ImageDownloadListener {
    fun onResponse(bitmap: Bitmap)

    fun onFailure(exception: Exception?)
}
