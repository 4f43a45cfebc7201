/*
 * Reads device facts from the telephony service and the resource configuration: a lower-cased
 * country code, whether the UI language is Vietnamese, and the name of the screen's density
 * bucket.
 */
package com.cylerix.jporolibs.util

import android.content.Context
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics

class DeviceUtils {
    companion object {
        /**
         * The network's country, else the SIM's, else the locale's, lower-cased; null when none is
         * known.
         */
        fun getCountry(context: Context): String? {
            // The service may be absent, so every telephony read is null-safe and falls through to
            // the next source.
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            var country = tm?.networkCountryIso
            if (TextUtils.isEmpty(country)) country = tm?.simCountryIso
            // The locale's country can also be empty, for example for a language-only locale, and
            // the result is then null.
            if (TextUtils.isEmpty(country)) country = context.resources.configuration.locale.country
            // The !! cannot fail because TextUtils.isEmpty also treats null as empty.
            return if (TextUtils.isEmpty(country)) null else country!!.toLowerCase()
        }

        fun isVietnamese(context: Context): Boolean {
            // Only the language code is compared, so Vietnamese counts with any region.
            return context.resources.configuration.locale.language == "vi"
        }

        fun getDensityName(context: Context): String {
            val dpi = context.resources.displayMetrics.densityDpi
            // Each branch takes every dpi up to its bucket's constant, so in-between values round
            // up. For example, 280 dpi is above HIGH (240) and at most XHIGH (320), which gives
            // "xhdpi". Anything above XXHIGH (480) gives "xxxhdpi".
            return when {
                dpi <= DisplayMetrics.DENSITY_LOW -> "ldpi"
                dpi <= DisplayMetrics.DENSITY_MEDIUM -> "mdpi"
                dpi <= DisplayMetrics.DENSITY_HIGH -> "hdpi"
                dpi <= DisplayMetrics.DENSITY_XHIGH -> "xhdpi"
                dpi <= DisplayMetrics.DENSITY_XXHIGH -> "xxhdpi"
                else -> "xxxhdpi"
            }
        }
    }
}
