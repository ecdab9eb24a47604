// Stand-in for the XMediator core SDK's rewarded contract (the host's, not to be had here).
package com.drabenex.xmediator.core.domain.rewarded

import android.app.Activity
import com.drabenex.xmediator.core.domain.mediation.adapters.LoadListener
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowListener

interface RewardedShowListener : ShowListener {
    fun onEarnedReward()
}

interface RewardedAdapter {
    fun load(listener: LoadListener)
    fun show(activity: Activity, listener: RewardedShowListener)
    fun destroy()
}
