// Stand-in for the XMediator core SDK's adapter errors (the host's, not to be had here).
package com.drabenex.xmediator.core.domain.mediation.errors

sealed class AdapterLoadError {
    object InvalidConfiguration : AdapterLoadError()
    object Initialization : AdapterLoadError()

    /** A network's ad request that failed, with the network's own code and description. */
    data class RequestFailed(val code: Int, val description: String) : AdapterLoadError()
}
