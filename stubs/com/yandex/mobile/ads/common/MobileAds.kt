// Stand-in for Yandex Mobile Ads (no registry here serves it; an ad service is not rebuilt).
// It keeps what it is given so that the example and the tests can read it.
package com.yandex.mobile.ads.common

import android.content.Context

fun interface InitializationListener {
    fun onInitializationCompleted()
}

object MobileAds {
    var isLoggingEnabled = false
        private set
    var isInitialized = false
        private set
    var userConsent: Boolean? = null
        private set
    var locationConsent: Boolean? = null
        private set
    var ageRestrictedUser: Boolean? = null
        private set

    /** Every request and every ad that a loader was given or made, in order. */
    val requests = mutableListOf<Any>()
    val ads = mutableListOf<Any>()

    fun enableLogging(enabled: Boolean) {
        isLoggingEnabled = enabled
    }

    fun initialize(context: Context, listener: InitializationListener) {
        isInitialized = true
        listener.onInitializationCompleted()
    }

    fun setUserConsent(consent: Boolean) {
        userConsent = consent
    }

    fun setLocationConsent(consent: Boolean) {
        locationConsent = consent
    }

    fun setAgeRestrictedUser(restricted: Boolean) {
        ageRestrictedUser = restricted
    }

    /** Records a load; answers null when an ad can be served, else the error. */
    internal fun load(request: Any, adUnitId: String?): AdRequestError? {
        requests += request
        return when {
            !isInitialized -> AdRequestError(AdRequestError.CODE_NOT_INITIALIZED, "MobileAds is not initialized")
            adUnitId.isNullOrEmpty() -> AdRequestError(AdRequestError.CODE_INVALID_REQUEST, "No ad unit id")
            else -> null
        }
    }
}

data class AdRequestError(val code: Int, val description: String) {
    companion object {
        const val CODE_NOT_INITIALIZED = 1
        const val CODE_INVALID_REQUEST = 2
    }
}

class ImpressionData(val rawData: String)

enum class AdType { INTERSTITIAL, REWARDED, BANNER }
