/*
 * Exercises the suggestion and popup rules of the shared ads activity base through reflection on
 * its static state. The first test loads a suggestion list from a local SuggestionServer into a
 * dialog. It then points the endpoint at an address whose request fails, expecting the endpoint
 * switch to flip. The second test walks through each condition that blocks or allows showSuggest
 * and the countdown in showPopupAds. The third test checks how the network country, the SIM
 * country and the locale pick the endpoint and the living-standard flag.
 */
package com.cylerix.jgrammar

import android.telephony.TelephonyManager
import android.widget.ImageView
import com.afollestad.materialdialogs.MaterialDialog
import com.cylerix.jgrammar.TestSupport.app
import com.cylerix.jgrammar.TestSupport.waitFor
import com.cylerix.jgrammar.activity.SearchActivity
import com.cylerix.jgrammar.activity.SettingActivity
import com.cylerix.jgrammar.controller.LocationController
import com.cylerix.jporolibs.activity.AbsAdsActivity
import com.cylerix.jporolibs.adapter.ApplicationAdapter
import com.cylerix.jporolibs.config.POROConfigs
import com.cylerix.jporolibs.entry.ApplicationEntry
import com.cylerix.jporolibs.server.SuggestionServer
import com.cylerix.jporolibs.suggestion.SuggestionController
import com.cylerix.jporolibs.util.AppUtils
import com.cylerix.jporolibs.util.PrefUtil
import java.io.File
import java.lang.reflect.Field
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SuggestionTest {
    /**
     * Opens a private field for reading and writing; static fields are accessed with a null
     * receiver.
     */
    private fun field(cls: Class<*>, name: String): Field = cls.getDeclaredField(name).apply { isAccessible = true }
    /**
     * The static suggestion list that getSuggest fills and suggest reads.
     */
    private val apps = field(SuggestionController::class.java, "apps")
    /**
     * The static flag that switchEndpoint toggles.
     */
    private val switch = field(POROConfigs::class.java, "isSwitch")

    @Test
    fun serverListShowsInDialogAndRefusalSwitchesEndpoint() {
        // Empties the shared list so the wait below sees only what this request loads.
        apps.set(null, ArrayList<ApplicationEntry>())
        val controller = Robolectric.buildActivity(SearchActivity::class.java).setup()
        // The server answers from the files under stubs/server.
        val server = SuggestionServer(File("stubs/server"))
        try {
            // The poro.endpoint property overrides the country-based endpoint for the requests
            // that follow.
            System.setProperty("poro.endpoint", server.endpoint)
            SuggestionController.getSuggest(app, "vi")
            waitFor { (apps.get(null) as List<*>).isNotEmpty() }
            // suggest returns true once the list is non-empty and the dialog has been shown.
            assertTrue(SuggestionController.suggest(controller.get(), false))
            val list = (ShadowDialog.getLatestDialog() as MaterialDialog).recyclerView
            // The banners list the apps the local server returned for "vi", in order.
            assertEquals(listOf("kanji-vi", "vocab-vi"), (list.adapter as ApplicationAdapter).apps.map { it.banner })
            // Waits until both rows are laid out and the second banner image has loaded.
            waitFor { list.childCount == 2 && list.getChildAt(1).findViewById<ImageView>(R.id.ivBanner).drawable != null }

            System.setProperty("poro.endpoint", "http://127.0.0.1:9")
            apps.set(null, ArrayList<ApplicationEntry>())
            val before = switch.get(null)
            SuggestionController.getSuggest(app, "vi")
            // A failed request flips isSwitch, so the test waits for any change from the saved
            // value.
            waitFor { switch.get(null) != before }
            // With the list still empty, suggest shows nothing and returns false.
            assertFalse(SuggestionController.suggest(controller.get(), false))
            // Switching once more restores the flag for later tests, because two switches return
            // to the starting endpoint.
            POROConfigs.switchEndpoint()
        } finally {
            System.setProperty("poro.endpoint", "http://127.0.0.1:9")
            server.stop()
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun suggestAndPopupRules() {
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup()
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup()
        val s = search.get()
        // These statics hold the last suggestion time, the last popup time and a popup countdown,
        // all shared by every instance.
        val last = field(AbsAdsActivity::class.java, "lastSuggestDate")
        val lastAds = field(AbsAdsActivity::class.java, "lastPopupAds")
        val action = field(AbsAdsActivity::class.java, "action")
        val saved = apps.get(null)
        // One suggestion with the times and the countdown at 0 removes every blocker except the
        // ones each step sets.
        apps.set(null, arrayListOf(ApplicationEntry("kanji-en")))
        last.set(null, 0L)
        lastAds.set(null, 0L)
        action.set(null, 0)
        try {
            // The settings screen refuses a suggestion when the second flag is false.
            assertFalse(setting.get().showSuggest(false, false))
            AbsAdsActivity.isIgnoredPopup = true
            // isIgnoredPopup alone blocks the suggestion on the search screen.
            assertFalse(s.showSuggest(false, false))
            AbsAdsActivity.isIgnoredPopup = false
            PrefUtil.save(app, AppUtils.PREF_NAME_PURCHASED, true)
            // A saved purchase blocks the suggestion until it is cleared again.
            assertFalse(s.showSuggest(false, false))
            PrefUtil.save(app, AppUtils.PREF_NAME_PURCHASED, false)
            // The second flag set to true overrides the settings screen's refusal; showing the
            // suggestion also records its time, as the next line shows.
            assertTrue(setting.get().showSuggest(false, true))
            // Straight after a suggestion the time gap is too short, so the search screen is
            // refused.
            assertFalse(s.showSuggest(false, false))
            // Backdating the last suggestion by 300001 ms makes it old enough for the next call to
            // pass.
            last.set(null, System.currentTimeMillis() - 300001)
            assertTrue(s.showSuggest(false, false))

            last.set(null, 0L)
            // Starting from 2, the countdown drops to 1 after one call and reads 0 after two more.
            // No popup is shown, and lastPopupAds stays 0.
            action.set(null, 2)
            assertFalse(s.showPopupAds(false))
            assertEquals(1, action.get(null))
            assertFalse(s.showPopupAds(false))
            assertFalse(s.showPopupAds(false))
            assertEquals(0, action.get(null))
            assertEquals(0L, lastAds.get(null))
        } finally {
            AbsAdsActivity.isIgnoredPopup = false
            apps.set(null, saved)
            search.pause().stop().destroy()
            setting.pause().stop().destroy()
        }
    }

    @Test
    fun countryPicksEndpointAndLivingStandard() {
        // The shadow TelephonyManager lets the test set the network and SIM country codes
        // directly.
        val tm = shadowOf(app.getSystemService(TelephonyManager::class.java))
        val vn = field(POROConfigs::class.java, "ENDPOINT_VN").get(null)
        val us = field(POROConfigs::class.java, "ENDPOINT_US").get(null)
        val saved = switch.get(null)
        // Without the override property, getEndpoint chooses by country and the isSwitch flag.
        System.clearProperty("poro.endpoint")
        try {
            switch.set(null, false)
            tm.setNetworkCountryIso("vn")
            assertEquals(vn, POROConfigs.getEndpoint(app))
            // A "vn" network country picks the VN endpoint and is not counted as high living
            // standard.
            assertFalse(LocationController.isHighLivingStandards(app))
            POROConfigs.switchEndpoint()
            assertEquals(us, POROConfigs.getEndpoint(app))
            // The second switch returns the flag to false before the next country is tried.
            POROConfigs.switchEndpoint()
            tm.setNetworkCountryIso("us")
            assertEquals(us, POROConfigs.getEndpoint(app))
            assertTrue(LocationController.isHighLivingStandards(app))
            // With no network country, the SIM country "jp" still decides the flag.
            tm.setNetworkCountryIso("")
            tm.setSimCountryIso("jp")
            assertTrue(LocationController.isHighLivingStandards(app))
            tm.setSimCountryIso("")
            // With both codes empty and the locale set to plain "en", the VN endpoint and a false
            // flag come back.
            RuntimeEnvironment.setQualifiers("en")
            assertEquals(vn, POROConfigs.getEndpoint(app))
            assertFalse(LocationController.isHighLivingStandards(app))
        } finally {
            // Restores the endpoint property and the switch flag so later tests start from the
            // same state.
            System.setProperty("poro.endpoint", "http://127.0.0.1:9")
            switch.set(null, saved)
        }
    }
}
