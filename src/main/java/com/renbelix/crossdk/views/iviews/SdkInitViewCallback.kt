/*
 * Signals whether SDK initialisation succeeded or failed, with no further detail.
 */
package com.renbelix.crossdk.views.iviews

interface SdkInitViewCallback {

    fun onSdkInitSuccess()
    fun onSdkInitFailure()
}
