/*
 * Reads and writes strings and booleans in one private SharedPreferences file named after the
 * package, so all callers share one key space.
 */
package com.cylerix.jporolibs.util

import android.content.Context
import android.content.SharedPreferences

class PrefUtil {
    companion object {
        private fun getPref(context: Context): SharedPreferences {
            return context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        }

        fun getString(context: Context, key: String): String {
            // A missing key reads as "", so a caller cannot tell an absent value from a stored
            // empty string.
            return getPref(context).getString(key, "") ?: ""
        }

        fun getBoolean(context: Context, key: String, defValue: Boolean): Boolean {
            return getPref(context).getBoolean(key, defValue)
        }

        fun save(context: Context, key: String, value: String) {
            // apply() returns at once and writes to disk in the background without reporting
            // failure.
            getPref(context).edit().putString(key, value).apply()
        }

        fun save(context: Context, key: String, value: Boolean) {
            getPref(context).edit().putBoolean(key, value).apply()
        }
    }
}
