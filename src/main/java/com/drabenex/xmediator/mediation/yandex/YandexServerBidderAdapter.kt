/*
 * Turns Yandex's callback-based BidderTokenLoader into a suspend call that returns an Either. A
 * loaded token becomes a success, and a failure reason becomes a RequestFailed error. The request
 * is started inside wrapCallback with Dispatchers.Main, and the continuation is resumed from
 * whichever listener method the loader calls.
 */
package com.drabenex.xmediator.mediation.yandex

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.yandex.mobile.ads.common.BidderTokenLoadListener
import com.yandex.mobile.ads.common.BidderTokenLoader
import com.yandex.mobile.ads.common.BidderTokenRequestConfiguration
import kotlinx.coroutines.Dispatchers

/**
 * Loads a Yandex bidder token for the ad type of its configuration.
 */
class YandexServerBidderAdapter(
    private val context: Context,
    private val configuration: BidderTokenRequestConfiguration
) : ServerBidderAdapter {

    /**
     * A new BidderTokenLoader is made on each call, using the configuration's ad type.
     */
    override suspend fun loadBidderToken(): Either<AdapterLoadError, String> =
        wrapCallback(Dispatchers.Main) { continuation ->
            BidderTokenLoader(context).loadBidderToken(configuration, object : BidderTokenLoadListener {
                override fun onBidderTokenLoaded(bidderToken: String) {
                    continuation.resume(bidderToken.success())
                }

                override fun onBidderTokenFailedToLoad(failureReason: String) {
                    XMediatorLogger.warning(Category.yandex) { "Bidder token failed to load: $failureReason" }
                    // The failure carries only a reason string, so the error code is 0 and the
                    // reason becomes the description.
                    continuation.resume(AdapterLoadError.RequestFailed(0, failureReason).error())
                }
            })
        }
}
