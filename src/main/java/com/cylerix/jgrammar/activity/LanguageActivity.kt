/*
 * Lets the user pick the app language from two rows. The choice is stored as a language code under
 * Def.PREF_NAME_LANGUAGE, and the whole task is restarted from SplashActivity. The toolbar's up
 * arrow only finishes this screen.
 */
package com.cylerix.jgrammar.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.cylerix.jgrammar.R
import com.cylerix.jgrammar.activity.abs.AbsActivity
import com.cylerix.jgrammar.config.Def
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.def.AbsFirebaseDefs
import com.cylerix.jporolibs.util.PrefUtil
import kotlinx.android.synthetic.main.activity_language.*

class LanguageActivity : AbsActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "LANGUAGE")
        setContentView(R.layout.activity_language)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        ln_vi.setOnClickListener { choose("vi") }
        ln_en.setOnClickListener { choose("en") }
    }

    /**
     * Saves the language and restarts from the splash, so strings and content columns follow it.
     */
    private fun choose(language: String) {
        // apply() updates the in-memory preferences at once, so the splash started next already
        // reads the new code.
        PrefUtil.save(this, Def.PREF_NAME_LANGUAGE, language)
        val intent = Intent(this, SplashActivity::class.java)
        // CLEAR_TASK together with NEW_TASK removes every activity in the current task, including
        // this one. No screen built with the old language stays on the back stack.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Finishing does not consume the item; the superclass still receives it and supplies
            // the return value.
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
