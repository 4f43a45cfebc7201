/*
 * A Robolectric test that each home button starts the expected screen. Buttons N1 to N5 start
 * LevelDetailActivity with level extras 1 to 5. The other four start search, both favourite lists
 * and settings. nextStartedActivity removes the intent it returns, so each click is checked
 * against its own intent.
 */
package com.cylerix.jgrammar

import com.cylerix.jgrammar.activity.FavoriteGrammarActivity
import com.cylerix.jgrammar.activity.FavoriteQuestionActivity
import com.cylerix.jgrammar.activity.HomeActivity
import com.cylerix.jgrammar.activity.LevelDetailActivity
import com.cylerix.jgrammar.activity.SearchActivity
import com.cylerix.jgrammar.activity.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Test
    fun buttonsOpenEveryLevelSearchFavouritesAndSettings() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val levels = listOf(R.id.btnN1, R.id.btnN2, R.id.btnN3, R.id.btnN4, R.id.btnN5)
        levels.forEachIndexed { i, id ->
            home.findViewById<android.view.View>(id).performClick()
            val intent = shadowOf(home).nextStartedActivity
            assertEquals(LevelDetailActivity::class.java.name, intent.component!!.className)
            // getIntExtra falls back to 0, so a missing extra fails the check instead of matching
            // by default.
            assertEquals(i + 1, intent.getIntExtra("level", 0))
        }
        mapOf(R.id.btnSearch to SearchActivity::class.java, R.id.btnFavoriteGrammar to FavoriteGrammarActivity::class.java,
                R.id.btnFavoriteQuestion to FavoriteQuestionActivity::class.java, R.id.btnSetting to SettingActivity::class.java).forEach { (id, screen) ->
            home.findViewById<android.view.View>(id).performClick()
            assertEquals(screen.name, shadowOf(home).nextStartedActivity.component!!.className)
        }
    }
}
