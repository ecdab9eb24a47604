/*
 * Maps an AdQualityMediation value to the AppHarbr SDK's AdSdk, falling back to AdSdk.NONE with a
 * logged warning for any unmatched mediation.
 */
package com.weldedor.xmediator.tools.appharbr.utils

import com.appharbr.sdk.engine.AdSdk
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityMediation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.xmediator.tools.appharbr.appHarbr

internal fun AdQualityMediation.toAdSdk(): AdSdk {
    return when (this) {
        AdQualityMediation.MAX -> AdSdk.MAX
        AdQualityMediation.LEVELPLAY -> AdSdk.LEVELPLAY
        AdQualityMediation.ADMOB -> AdSdk.ADMOB
        AdQualityMediation.ADMANAGER -> AdSdk.GAM
        else -> {
            // Any other mediation logs a warning and yields NONE, so the caller gets NONE rather
            // than an exception.
            XMediatorLogger.warning(Category.appHarbr) { "Unknown mediation: $name, returning none" }
            AdSdk.NONE
        }
    }
}
