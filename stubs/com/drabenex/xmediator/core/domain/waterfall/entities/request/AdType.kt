// Stand-in for the XMediator core SDK's ad types (the host's, not to be had here).
package com.drabenex.xmediator.core.domain.waterfall.entities.request

enum class AdType { INTERSTITIAL, REWARDED, BANNER, APP_OPEN, NATIVE }
