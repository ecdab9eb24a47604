// Stand-in for the AppHarbr SDK's listeners (no registry here serves the SDK).
package com.appharbr.sdk.engine.listeners

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.InitializationFailureReason

interface OnAppHarbrInitializationCompleteListener {
    fun onSuccess()
    fun onFailure(reason: InitializationFailureReason)
}

data class AdIncidentInfo(val adSdk: AdSdk, val shouldLoadNewAd: Boolean)

interface AHListener {
    fun onAdBlocked(incidentInfo: AdIncidentInfo?)
}
