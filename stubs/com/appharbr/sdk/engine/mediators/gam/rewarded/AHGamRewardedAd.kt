// Stand-in for the AppHarbr SDK's wrapper (no registry here serves the SDK).
package com.appharbr.sdk.engine.mediators.gam.rewarded

import com.appharbr.sdk.engine.mediators.AHAdWrapper

class AHGamRewardedAd : AHAdWrapper() {
    val gamRewardedAd: Any? get() = wrappedAd
}
