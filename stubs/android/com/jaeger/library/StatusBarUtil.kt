// Stand-in for StatusBarUtil (com.jaeger.library), which no registry serves.
package com.jaeger.library

import android.app.Activity

class StatusBarUtil {
    companion object {
        fun setColor(activity: Activity, color: Int) {
            activity.window.statusBarColor = color
        }
    }
}
