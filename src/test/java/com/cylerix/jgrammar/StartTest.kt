/*
 * Covers SplashActivity's first start. It requests storage write permission, and on a grant it
 * unpacks the default database, saves a language taken from the device locale and opens
 * HomeActivity. A refusal shows an explanation dialog: Agree asks the system again, while refusing
 * a second time shows a new dialog whose negative button finishes the screen without installing
 * the database.
 */
package com.cylerix.jgrammar

import android.Manifest
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.cylerix.jgrammar.TestSupport.answerStorageRequest
import com.cylerix.jgrammar.TestSupport.app
import com.cylerix.jgrammar.TestSupport.waitFor
import com.cylerix.jgrammar.activity.HomeActivity
import com.cylerix.jgrammar.activity.SplashActivity
import com.cylerix.jgrammar.utils.DefaultDatabaseUtils
import com.cylerix.jporolibs.util.PrefUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * The exact permission list the splash screen must request.
     */
    private val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @Test
    fun grantedStartUnzipsDatabaseSavesLanguageAndOpensHome() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Before the permission answer, no default database is present.
        assertFalse(DefaultDatabaseUtils.checkDefaultDatabase(app))
        assertEquals(storage.toList(), shadowOf(splash).lastRequestedPermission.requestedPermissions.toList())

        // Feeds the grant to the activity's permission result; the database work checked next has
        // finished by the time this returns.
        answerStorageRequest(splash, true)

        assertTrue(DefaultDatabaseUtils.checkDefaultDatabase(app))
        // An English default locale saves "en".
        assertEquals("en", PrefUtil.getString(app, "PORO_PREF_NAME_LANGUAGE_"))
        // Home is started after a delay or off the main thread, so the test waits for the intent
        // to be recorded.
        waitFor { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        // the start event reaches the analytics stand-in
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.contains("START -> ") })
    }

    @Test
    @Config(qualifiers = "vi")
    fun vietnameseDevicePicksVietnamese() {
        answerStorageRequest(Robolectric.buildActivity(SplashActivity::class.java).setup().get(), true)
        assertEquals("vi", PrefUtil.getString(app, "PORO_PREF_NAME_LANGUAGE_"))
    }

    @Test
    fun refusalExplainsThenAgreeAsksAgainAndExitFinishes() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        answerStorageRequest(splash, false)
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(dialog.isShowing)

        // Agree asks the system again instead of reopening the explanation
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        assertFalse(dialog.isShowing)
        // Until the system answers, no new dialog has been shown, so the latest one is still the
        // closed first dialog.
        assertTrue(ShadowDialog.getLatestDialog() === dialog)
        answerStorageRequest(splash, false)
        // A second refusal builds a new dialog instead of showing the first one again.
        assertFalse(ShadowDialog.getLatestDialog() === dialog)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.NEGATIVE).performClick()
        assertTrue(splash.isFinishing)
        // Exiting after refusal leaves no database installed.
        assertFalse(DefaultDatabaseUtils.checkDefaultDatabase(app))
    }
}
