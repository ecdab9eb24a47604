// Stand-in for the AppHarbr SDK's wrapper (no registry here serves the SDK).
package com.appharbr.sdk.engine.mediators.admob.rewarded

import com.appharbr.sdk.engine.mediators.AHAdWrapper

class AHAdMobRewardedAd : AHAdWrapper() {
    val adMobRewardedAd: Any? get() = wrappedAd
}
