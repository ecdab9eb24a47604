/*
 * Tracking outcome: success carries no data, and errors carry the NetworkException.
 */
package com.renbelix.crossdk.network.api

import com.renbelix.crossdk.exception.NetworkException

internal interface TrackingCallback{

    fun onTrackingSuccess()
    fun onTrackingError(exception: NetworkException)
}
