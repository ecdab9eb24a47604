// Stand-in for the XMediator core SDK's banner contract (the host's, not to be had here).
package com.drabenex.xmediator.core.domain.banner

import android.view.View
import com.drabenex.xmediator.core.domain.mediation.adapters.LoadListener

data class BannerSize(val width: Int, val height: Int)

interface BannerAdapter {
    /** The loaded banner, for the host to add to its layout. */
    val view: View?
    fun load(listener: LoadListener)
    fun destroy()
}
