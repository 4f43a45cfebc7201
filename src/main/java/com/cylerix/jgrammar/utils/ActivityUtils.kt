/*
 * Shows and hides the on-screen keyboard for an activity through the system InputMethodManager.
 */
package com.cylerix.jgrammar.utils

import android.app.Activity
import android.view.View
import android.view.inputmethod.InputMethodManager

class ActivityUtils {


    companion object {
        fun hideSoftKeyboard(activity: Activity) {
            try {
                val inputMethodManager = activity
                        .getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                // Needs a focused view for its window token; with no focus the !! throws, and the
                // catch only logs it.
                inputMethodManager.hideSoftInputFromWindow(activity
                        .currentFocus!!.windowToken, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }


        fun showSoftKeyboard(activity: Activity, view: View) {
            // The call below toggles the keyboard with SHOW_FORCED, using the view's application
            // window token, rather than only showing it.
            val inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager?
            inputMethodManager!!.toggleSoftInputFromWindow(
                    view.applicationWindowToken, InputMethodManager.SHOW_FORCED, 0)
        }
    }
}
