// Stand-in for Bungee's activity transitions (spencerstudios.com.bungeelib), which no registry serves.
package spencerstudios.com.bungeelib

import android.app.Activity
import android.content.Context

/**
 * Both transitions use the platform's built-in animations rather than the library's own.
 */
class Bungee {
    companion object {
        fun fade(context: Context) {
            (context as Activity).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }

        fun slideRight(context: Context) {
            (context as Activity).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
        }
    }
}
