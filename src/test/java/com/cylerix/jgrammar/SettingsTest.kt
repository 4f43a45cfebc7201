/*
 * Covers SettingActivity and LanguageActivity. The first test flips the romaji and hiragana
 * switches and checks the saved values. It picks Vietnamese and expects a task-clearing restart
 * into SplashActivity, after which a new HomeActivity shows Vietnamese labels. The second test
 * checks the intents started by the rate, share, store and mail rows.
 */
package com.cylerix.jgrammar

import android.content.Intent
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.cylerix.jgrammar.TestSupport.app
import com.cylerix.jgrammar.activity.HomeActivity
import com.cylerix.jgrammar.activity.LanguageActivity
import com.cylerix.jgrammar.activity.SettingActivity
import com.cylerix.jgrammar.activity.SplashActivity
import com.cylerix.jgrammar.utils.AppUtils
import com.cylerix.jporolibs.util.PrefUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Test
    fun switchesAreSavedAndChosenLanguageRestartsTheApp() {
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // Each click toggles one switch from its default, and the value is saved at once.
        settings.findViewById<SwitchCompat>(R.id.romajiSwitch).performClick()
        settings.findViewById<SwitchCompat>(R.id.hiraganaSwitch).performClick()
        // Romaji reads true and hiragana false after one click each, so romaji starts off and
        // hiragana starts on.
        assertTrue(AppUtils.isShowRomaji(app))
        assertFalse(AppUtils.isShowHiragana(app))

        settings.findViewById<View>(R.id.ln_language).performClick()
        assertEquals(LanguageActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        // The recorded intent is not launched by Robolectric, so LanguageActivity is built
        // directly.
        val language = Robolectric.buildActivity(LanguageActivity::class.java).setup().get()
        language.findViewById<View>(R.id.ln_vi).performClick()
        assertEquals("vi", PrefUtil.getString(app, "PORO_PREF_NAME_LANGUAGE_"))
        val restart = shadowOf(language).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, restart.component!!.className)
        // The restart clears the task, so no screen inflated in the old language stays on the back
        // stack.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // A freshly built HomeActivity shows its labels in the saved "vi" language.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertEquals("Tìm kiếm", home.findViewById<TextView>(R.id.btnSearch).text.toString())
    }

    @Test
    fun rateShareStoreAndMailRowsOpenTheirTargets() {
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // Taps a row and returns the intent it started; each call consumes one recorded intent.
        fun tapAndGetIntent(id: Int): Intent {
            settings.findViewById<View>(id).performClick()
            return shadowOf(settings).nextStartedActivity
        }
        // Rating first shows a dialog; only its positive button starts the store intent checked
        // next.
        settings.findViewById<View>(R.id.ln_ratting).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        assertEquals("market://details?id=com.cylerix.jgrammar", shadowOf(settings).nextStartedActivity.data.toString())
        assertEquals(Intent.ACTION_CHOOSER, tapAndGetIntent(R.id.ln_share).action)
        assertEquals(Intent.ACTION_VIEW, tapAndGetIntent(R.id.ln_playstore).action)
        // Mail is sent through a chooser, and the SEND intent is carried inside it under
        // EXTRA_INTENT.
        val mail = tapAndGetIntent(R.id.btn_email).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
    }
}
