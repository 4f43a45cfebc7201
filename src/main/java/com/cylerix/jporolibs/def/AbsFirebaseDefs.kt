/*
 * Holds the event name and parameter key that screens pass to AbsApp.sendStatistics.
 */
package com.cylerix.jporolibs.def

open class AbsFirebaseDefs {
    object NAME {
        const val APP_ACTION = "app_action"
    }

    object KEY {
        const val APP_ACTION = "action"
    }
}
