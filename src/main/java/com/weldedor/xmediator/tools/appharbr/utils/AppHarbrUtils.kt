package com.weldedor.xmediator.tools.appharbr.utils

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AppHarbr
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.xmediator.tools.appharbr.appHarbr

/**
 * Method to open the dashboard for the given ad mediation platform.
 * @param adSdkString The ad mediation platform to open the dashboard for.
 */

fun openIntegrationDashboard(adSdkString: String) {
    val adSdk = AdSdk.valueFrom(adSdkString)
    // A NONE result is logged as an error and skipped. The dashboard is launched only for a
    // concrete platform.
    if (adSdk == AdSdk.NONE) {
        XMediatorLogger.error(Category.appHarbr) { "Error launching integration dashboard: $adSdkString is invalid." }
        return
    }
    AppHarbr.launchIntegrationDashboard(adSdk)
}
