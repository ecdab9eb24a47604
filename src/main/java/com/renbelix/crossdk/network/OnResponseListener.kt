/*
 * Receives a nullable Response, or a NetworkException when the request fails.
 */
package com.renbelix.crossdk.network

import com.renbelix.crossdk.exception.NetworkException

internal interface OnResponseListener {
    fun onResponse(response: Response?)

    fun onFailure(exception: NetworkException)
}
