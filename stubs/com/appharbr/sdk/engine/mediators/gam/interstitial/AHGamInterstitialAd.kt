// Stand-in for the AppHarbr SDK's wrapper (no registry here serves the SDK).
package com.appharbr.sdk.engine.mediators.gam.interstitial

import com.appharbr.sdk.engine.mediators.AHAdWrapper

class AHGamInterstitialAd : AHAdWrapper() {
    val gamInterstitialAd: Any? get() = wrappedAd
}
