// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics), an analytics service; it logs each event.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    companion object {
        private const val TAG = "FirebaseAnalytics"
        private var instance: FirebaseAnalytics? = null

        @Synchronized
        fun getInstance(context: Context): FirebaseAnalytics {
            if (instance == null) {
                instance = FirebaseAnalytics()
            }
            return instance!!
        }
    }

    /**
     * Writes one log line: the event name and its parameters.
     */
    fun logEvent(name: String, params: Bundle?) {
        val values = params?.let { bundle -> bundle.keySet().sorted().joinToString(", ") { "$it=${bundle.get(it)}" } } ?: ""
        Log.i(TAG, "$name {$values}")
    }
}
