// Stand-in for the AppHarbr SDK's mediation types (no registry here serves the SDK).
package com.appharbr.sdk.engine.mediators

import com.appharbr.sdk.engine.listeners.AdIncidentInfo

enum class AdAnalysisResult { VERIFIED, BLOCKED }

interface AHAnalyzeListener {
    fun onAdAnalyzed(result: AdAnalysisResult, info: AdIncidentInfo)
}

/** The mediation's load callback, through which the host's load reports the loaded ad. */
fun interface AdLoadCallback {
    fun onAdLoaded(ad: Any)
}

/** An AppHarbr wrapper around a mediation ad; the ad is put in once the load reports it. */
abstract class AHAdWrapper {
    internal var wrappedAd: Any? = null
}
