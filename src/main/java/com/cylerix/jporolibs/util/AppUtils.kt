package com.cylerix.jporolibs.util

import android.content.Context

class AppUtils {
    companion object {
        const val PREF_NAME_PURCHASED = "PORO_PREF_NAME_PURCHASED_"

        /**
         * The flag is saved only by a completed purchase; nothing else sets it.
         */
        fun isPurchased(context: Context): Boolean {
            return PrefUtil.getBoolean(context, PREF_NAME_PURCHASED, false)
        }
    }
}
