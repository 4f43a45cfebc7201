/*
 * Builds the home screen: it reports a HOME statistics event, inflates the layout, installs the
 * toolbar with an empty title and gives each button a click listener that starts one screen. All
 * five level buttons open LevelDetailActivity and differ only in their integer "level" extra. The
 * other four buttons start their screens with no extras.
 */
package com.cylerix.jgrammar.activity

import android.content.Intent
import android.os.Bundle
import com.cylerix.jgrammar.R
import com.cylerix.jgrammar.activity.abs.AbsActivity
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.def.AbsFirebaseDefs
import kotlinx.android.synthetic.main.activity_home.*

/**
 * The hub: opens the five levels, search, both favourite lists and the settings.
 */
class HomeActivity : AbsActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "HOME")
        setContentView(R.layout.activity_home)
        toolbar.title = ""
        setSupportActionBar(toolbar)

        // Level 1 is N1, so the buttons pass their position plus one.
        listOf(btnN1, btnN2, btnN3, btnN4, btnN5).forEachIndexed { i, button ->
            button.setOnClickListener {
                // For example, btnN3 has index 2 and so sends level 3; HomeTest checks this
                // mapping for all five buttons.
                startActivity(Intent(this, LevelDetailActivity::class.java).putExtra("level", i + 1))
            }
        }
        btnSearch.setOnClickListener { startActivity(Intent(this, SearchActivity::class.java)) }
        btnFavoriteGrammar.setOnClickListener { startActivity(Intent(this, FavoriteGrammarActivity::class.java)) }
        btnFavoriteQuestion.setOnClickListener { startActivity(Intent(this, FavoriteQuestionActivity::class.java)) }
        btnSetting.setOnClickListener { startActivity(Intent(this, SettingActivity::class.java)) }
    }
}
