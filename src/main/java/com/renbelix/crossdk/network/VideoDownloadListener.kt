/*
 * Receives the downloaded file on success, or a nullable exception on failure.
 */
package com.renbelix.crossdk.network

import java.io.File

interface VideoDownloadListener {
    fun onResponse(file: File)

    fun onFailure(exception: Exception?)
}
