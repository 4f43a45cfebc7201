package com.cylerix.jporolibs

import android.app.Application

abstract class AbsApp : Application() {
    /**
     * Sends one analytics event; each app hands it to its own analytics service.
     */
    abstract fun sendStatistics(name: String, key: String, value: String)
}
