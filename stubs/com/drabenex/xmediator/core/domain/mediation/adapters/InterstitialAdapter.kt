// Stand-in for the XMediator core SDK's ad adapter contracts (the host's, not to be had here).
package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

interface LoadListener {
    fun onLoaded()
    fun onFailedToLoad(error: AdapterLoadError)
}

interface ShowListener {
    fun onShowed()
    fun onFailedToShow(message: String)
    fun onClicked()
    fun onDismissed()
}

interface InterstitialAdapter {
    fun load(listener: LoadListener)
    fun show(activity: Activity, listener: ShowListener)
    fun destroy()
}
