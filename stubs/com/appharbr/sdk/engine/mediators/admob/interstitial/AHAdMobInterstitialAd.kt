// Stand-in for the AppHarbr SDK's wrapper (no registry here serves the SDK).
package com.appharbr.sdk.engine.mediators.admob.interstitial

import com.appharbr.sdk.engine.mediators.AHAdWrapper

class AHAdMobInterstitialAd : AHAdWrapper() {
    val adMobInterstitialAd: Any? get() = wrappedAd
}
