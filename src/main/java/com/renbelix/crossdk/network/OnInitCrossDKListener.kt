/*
 * Reports whether initialization succeeded, or the exception it failed with.
 */
package com.renbelix.crossdk.network

interface OnInitCrossDKListener {
    fun onInitSuccess()
    fun onInitFailure(exception: Exception)
}
