// Stand-in for the XMediator core SDK's server-bidding contract (the host's, not to be had here).
package com.drabenex.xmediator.core.domain.prebid.adapters

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

interface ServerBidderNetwork {
    fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter>
    fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter>
    fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter>
}

interface ServerBidderAdapter {
    /** The token that the host sends to its auction server. */
    suspend fun loadBidderToken(): Either<AdapterLoadError, String>
}
