package com.cylerix.jgrammar

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.view.View
import android.widget.TextView
import com.cylerix.jgrammar.database.InternalDatabase
import com.cylerix.jgrammar.entry.QuestionEntry
import com.cylerix.jgrammar.utils.DefaultDatabaseUtils
import com.cylerix.jporolibs.util.PrefUtil
import java.time.Duration
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

object TestSupport {
    val app: App
        get() = RuntimeEnvironment.getApplication() as App

    /**
     * Runs the main looper, moving its clock on, until the condition holds; background tasks run
     * meanwhile.
     */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in time" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    /**
     * Answers the activity's pending storage request as the system does when the user taps Allow
     * or Deny.
     */
    fun answerStorageRequest(activity: Activity, allow: Boolean) {
        val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val request = shadowOf(activity).nextStartedActivityForResult
        if (allow) shadowOf(app).grantPermissions(*storage)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", storage)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        intArrayOf(if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED)))
        shadowOf(activity).clearNextStartedActivities()
    }

    /**
     * What the splash does on a first run: saves the language and unzips the bundled database.
     * The InternalDatabase singleton outlives a test, so it is dropped for this test's own file.
     */
    fun installDatabase(language: String = "en") {
        PrefUtil.save(app, "PORO_PREF_NAME_LANGUAGE_", language)
        DefaultDatabaseUtils.unzipDefaultDatabase(app)
        InternalDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Taps, on a practice or test screen, each question's right card when right(i), else a wrong
     * one, twice (the second tap must not count), and checks the card's colour.
     */
    fun answerAll(a: Activity, qs: List<QuestionEntry>, right: (Int) -> Boolean) {
        val cards = listOf(R.id.cdvA, R.id.cdvB, R.id.cdvC, R.id.cdvD).map { a.findViewById<CardView>(it) }
        qs.forEachIndexed { i, q ->
            waitFor { textOf(a, R.id.tvPercent) == "${i + 1}/${qs.size}" && textOf(a, R.id.tvQuestion) == q.question }
            val card = cards.first { ((it.getChildAt(0) as TextView).text == q.answer) == right(i) }
            repeat(2) { card.performClick() }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
            assertEquals(ContextCompat.getColor(app, if (right(i)) R.color.colorSuccess else R.color.colorFail), card.cardBackgroundColor.defaultColor)
            assertEquals("${i + 1}/${qs.size}", textOf(a, R.id.tvPercent))
        }
        waitFor { a.findViewById<View>(R.id.lnResult).visibility == View.VISIBLE }
    }

    /**
     * Taps a card on a practice or test screen once its questions are laid out but before the
     * first one shows (the tap must be ignored), then waits for the first question.
     */
    fun tapBeforeFirstQuestion(a: Activity) {
        waitFor { a.findViewById<View>(R.id.lnTest).visibility == View.VISIBLE }
        a.findViewById<View>(R.id.cdvA).performClick()
        waitFor { textOf(a, R.id.tvPercent).isNotEmpty() }
    }

    fun textOf(a: Activity, id: Int): String = a.findViewById<TextView>(id).text.toString()
}
