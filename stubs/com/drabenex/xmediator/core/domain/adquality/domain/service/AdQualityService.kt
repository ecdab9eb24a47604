// Stand-in for the XMediator core SDK's ad-quality contract (the host's, not to be had here).
package com.drabenex.xmediator.core.domain.adquality.domain.service

import android.content.Context
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityServiceConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

interface AdQualityService {
    val sdkVersion: String
    val adapterVersion: String

    suspend fun initialize(
        applicationContext: Context,
        configuration: AdQualityServiceConfiguration,
    ): Either<AdapterLoadError, Unit>

    fun monitor(ad: AdQualityAdInfo): AdQualityAdMonitor
}
