package com.cylerix.jgrammar

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cylerix.jgrammar.activity.HomeActivity
import com.cylerix.jgrammar.activity.SplashActivity
import com.cylerix.jporolibs.server.SuggestionServer
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app under Robolectric as a user would and prints what the home screen shows:
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val server = SuggestionServer(File("stubs/server"))
        System.setProperty("poro.endpoint", server.endpoint)
        try {
            // Robolectric creates the App named in the manifest before the splash.
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            // The user taps Allow on the storage request.
            TestSupport.answerStorageRequest(splash, true)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            val intent = shadowOf(splash).nextStartedActivity
            check(intent.component!!.className == HomeActivity::class.java.name)
            val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
            println("Started " + home.javaClass.simpleName + ":")
            printTexts(home.window.decorView)
        } finally {
            server.stop()
        }
    }

    private fun printTexts(view: View) {
        if (view is TextView && view.isShown && view.text.isNotEmpty()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
