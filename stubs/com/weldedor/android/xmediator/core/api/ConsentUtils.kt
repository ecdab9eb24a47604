// Stand-in for the XMediator core SDK's consent helper (the host's, not to be had here).
package com.weldedor.android.xmediator.core.api

object ConsentUtils {
    /** The additional-consent string that the host holds: "1~" then vendor ids joined by ".". */
    var additionalConsent: String? = null

    fun hasAcConsent(vendorId: Int): Boolean? {
        val consent = additionalConsent ?: return null
        return consent.substringAfter("~", "").split(".").contains(vendorId.toString())
    }
}
