/*
 * Shows the settings screen, where each row opens an outside destination (store page, share sheet,
 * rating prompt, email chooser) or another screen, and two switches toggle romaji and hiragana
 * display. Every tap handler reports an action string through the application's sendStatistics,
 * and the screen reports "SETTINGS" once when it is created. The layout is inflated before setup
 * runs because setup finds all its views by id. The language flag reads the same stored preference
 * that the splash screen fills in on first run.
 */
package com.cylerix.jgrammar.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ShareCompat
import android.support.v7.widget.SwitchCompat
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.MenuItem
import android.widget.ImageView
import android.widget.LinearLayout
import com.cylerix.jgrammar.R
import com.cylerix.jgrammar.activity.abs.AbsActivity
import com.cylerix.jgrammar.config.Def
import com.cylerix.jgrammar.utils.AppUtils
import com.cylerix.jgrammar.widget.TextViewCustomFont
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.def.AbsFirebaseDefs
import com.cylerix.jporolibs.suggestion.SuggestionController
import com.cylerix.jporolibs.util.PrefUtil
import spencerstudios.com.bungeelib.Bungee

class SettingActivity : AbsActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    (applicationContext as AbsApp).sendStatistics(
        AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION,
        "SETTINGS")

    // The layout must be set before setup(), because every findViewById in setup and setupToolbar
    // looks up views in it.
    setContentView(R.layout.activity_settings)
    init()
    setup()

  }

  private fun init() {}

  private fun setup() {
    setupToolbar()
    // Opens the developer store listing with an ACTION_VIEW intent, so the system chooses which
    // app handles the link.
    findViewById<LinearLayout>(R.id.ln_playstore).setOnClickListener {
      startActivity(Intent(Intent.ACTION_VIEW,
                           Uri.parse(
                               "https://play.google.com/store/apps/developer?id=PORO+LINGO")))
      (applicationContext as AbsApp).sendStatistics(
          AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION,
          "SETTINGS -> PORO")
    }

    findViewById<LinearLayout>(R.id.ln_share).setOnClickListener {
      (applicationContext as AbsApp).sendStatistics(
          AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION,
          "SETTINGS -> Share")
      // Builds a plain-text share sheet whose text is the store details link made from this app's
      // own package name, so the link follows whatever package the build uses.
      ShareCompat.IntentBuilder.from(this).setType("text/plain").setChooserTitle(
          "Chooser title").setText(
          "http://play.google.com/store/apps/details?id=" + packageName).startChooser()
    }

    findViewById<LinearLayout>(R.id.ln_ratting).setOnClickListener {
      SuggestionController.showRating(this, false, true)
      (applicationContext as AbsApp).sendStatistics(
          AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION,
          "SETTINGS -> Rating")
    }

    findViewById<LinearLayout>(R.id.ln_language).setOnClickListener {
      (applicationContext as AbsApp).sendStatistics(
          AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION,
          "SETTINGS -> Language")
      val intent = Intent(this, LanguageActivity::class.java)
      startActivity(intent)
    }

    findViewById<TextViewCustomFont>(R.id.btn_email).setOnClickListener {
      (applicationContext as AbsApp).sendStatistics(
          AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION,
          "SETTINGS -> Email")
      // ACTION_SEND with one recipient, the app name as subject and an empty body, wrapped in a
      // chooser so the user picks the mail client.
      val i = Intent(Intent.ACTION_SEND)
      i.type = "text/html"
      i.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@app.example"))
      i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
      i.putExtra(Intent.EXTRA_TEXT, "")
      startActivity(
          Intent.createChooser(i, getString(R.string.text_send_mail)))
    }

    // Initial switch states come from stored preferences. Listeners are attached only after
    // isChecked is set, so restoring the state does not call showRomaji or showHiragana.
    val romajiSwitch = findViewById<SwitchCompat>(R.id.romajiSwitch)
    romajiSwitch.isChecked = AppUtils.isShowRomaji(this)

    val hiraganaSwitch = findViewById<SwitchCompat>(R.id.hiraganaSwitch)
    hiraganaSwitch.isChecked = AppUtils.isShowHiragana(this)

    // Each toggle writes the new value straight through AppUtils. The second lookup by id returns
    // the same view as romajiSwitch.
    findViewById<SwitchCompat>(R.id.romajiSwitch).setOnCheckedChangeListener { _, isChecked ->
      AppUtils.showRomaji(this, isChecked)
    }

    findViewById<SwitchCompat>(R.id.hiraganaSwitch).setOnCheckedChangeListener { _, isChecked ->
      AppUtils.showHiragana(this, isChecked)
    }

    // Only an exact "vi" shows ic_vi. A missing or empty value, "en", or any other code shows
    // ic_en.
    val language = PrefUtil.getString(this, Def.PREF_NAME_LANGUAGE)
    findViewById<ImageView>(R.id.iv_language).setImageResource(if (!TextUtils.isEmpty(
            language) && language == "vi") R.drawable.ic_vi else R.drawable.ic_en)

  }

  private fun setupToolbar() {
    // The title is blanked before the toolbar becomes the action bar. Enabling the up arrow makes
    // taps arrive in onOptionsItemSelected as android.R.id.home.
    findViewById<Toolbar>(R.id.toolbar).title = ""
    setSupportActionBar(findViewById(R.id.toolbar))
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.setDisplayShowHomeEnabled(true)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      // Up closes this screen and plays a slide-right transition, yet the method still returns the
      // superclass result rather than true.
      android.R.id.home -> {
        finish()
        Bungee.slideRight(this)
      }
    }
    return super.onOptionsItemSelected(item)
  }
}
