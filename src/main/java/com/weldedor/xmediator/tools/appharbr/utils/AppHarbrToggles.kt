/*
 * Holds a global reload-check toggle, true until readFrom copies the value from
 * AppHarbrInitParams.
 */
package com.weldedor.xmediator.tools.appharbr.utils

import com.weldedor.xmediator.tools.appharbr.initialization.AppHarbrInitParams

object AppHarbrToggles {

    var checkReloadFlag: Boolean = true

    internal fun readFrom(initParams: AppHarbrInitParams) {
        checkReloadFlag = initParams.checkReloadFlag
    }
}
