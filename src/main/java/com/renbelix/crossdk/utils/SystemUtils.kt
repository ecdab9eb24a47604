/*
 * Reads device facts for requests: OS release, maker and model, SDK build version, country,
 * language and orientation. Locale reads switch on Android N, where the locale list replaced the
 * single locale field.
 */
package com.renbelix.crossdk.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.telephony.TelephonyManager
import com.renbelix.crossdk.BuildConfig

internal fun getAndroidVersion(): String {
    return Build.VERSION.RELEASE
}

internal fun getDeviceModel(): String {
    // Maker and model are joined by one space; maker "maker" with model "M1" gives "maker M1".
    return "${Build.MANUFACTURER} ${Build.MODEL}"
}

internal fun getCrossDKVersion(): String {
    return BuildConfig.CROSSDK_VERSION_NAME
}

internal fun getCountry(context: Context?): String? {
    val telephonyManager = context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
    val countryCode = telephonyManager?.networkCountryIso

    // A null or empty network country code falls back to the first locale's country, and a null
    // context yields null in every branch.
    return if(!countryCode.isNullOrEmpty()){
        countryCode
    }else{
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            context?.resources?.configuration?.locales?.get(0)?.country
        }else{
            context?.resources?.configuration?.locale?.country
        }
    }
}

internal fun getLanguageCode(context: Context?): String? {
    return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
        context?.resources?.configuration?.locales?.get(0)?.language
    }else{
        context?.resources?.configuration?.locale?.language
    }
}

internal fun getSystemOrientation(context: Context):Int{
    // Only an Activity's resources are read; any other Context, such as the application context,
    // gives ORIENTATION_UNDEFINED.
    return when(context){
        is Activity -> {
            context.resources?.configuration?.orientation ?: Configuration.ORIENTATION_UNDEFINED
        }
        else -> {
            Configuration.ORIENTATION_UNDEFINED
        }
    }

}
