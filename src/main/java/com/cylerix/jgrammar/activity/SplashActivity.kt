/*
 * Runs the startup sequence: it reports a start event, makes sure write access to external storage
 * is granted, unpacks the bundled database when it is missing, settles and applies the app
 * language, then opens HomeActivity after one second. Control passes as a chain,
 * checkPermiessions, then checkDataFile, then checkLanguage, then goHome. The chain goes past the
 * permission step only when access is granted or the device runs below Android M. The permission
 * result callback and the explanation dialog share isDisallowed to decide whether to ask the
 * system directly or explain first.
 */
package com.cylerix.jgrammar.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import com.afollestad.materialdialogs.MaterialDialog
import com.cylerix.jgrammar.R
import com.cylerix.jgrammar.activity.abs.AbsActivity
import com.cylerix.jgrammar.config.Def
import com.cylerix.jgrammar.controller.LocationController
import com.cylerix.jgrammar.utils.DefaultDatabaseUtils
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.activity.AbsAdsActivity
import com.cylerix.jporolibs.def.AbsFirebaseDefs
import com.cylerix.jporolibs.suggestion.SuggestionController
import com.cylerix.jporolibs.util.DeviceUtils
import com.cylerix.jporolibs.util.PrefUtil
import java.util.Locale

class SplashActivity : AbsActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_splash)
    (applicationContext as AbsApp).sendStatistics(
        AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION,
        "START -> ${if (LocationController.isHighLivingStandards(
                this)) "RICH" else "POOR"}")

    // Starts the chain. The screen then stays up until goHome's delayed start, or until the user
    // taps Exit in the dialog.
    checkPermiessions()

  }

  override fun onRequestPermissionsResult(requestCode: Int,
                                          permissions: Array<out String>,
                                          grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)

    // Sets the shared isIgnoredPopup flag. The handler ignores the request code and grant results:
    // it marks the request as answered and re-runs checkPermiessions, which reads the real
    // permission state. If access was granted the chain continues, and if not the next pass shows
    // the explanation dialog.
    AbsAdsActivity.isIgnoredPopup = true
    isDisallowed = true
    checkPermiessions()
  }

  /**
   * Created only in askForPersmission, so dismissDialog checks isInitialized before touching it.
   */
  private lateinit var dialog: MaterialDialog

  /**
   * Becomes true after a permission result comes back and switches the next check from a system
   * request to the dialog. The dialog's agree button clears it again.
   */
  private var isDisallowed = false

  private fun askForPersmission() {
    // Any earlier dialog is closed first so repeated refusals do not stack dialogs. Agree clears
    // the flag and re-checks, which sends a fresh system request; Exit finishes the activity.
    dismissDialog()
    dialog = MaterialDialog.Builder(this).title(
        R.string.title_request_permission).content(
        R.string.text_request_permission).negativeText(
        R.string.exit).negativeColorRes(
        R.color.material_grey_600).positiveText(
        R.string.agree).positiveColorRes(R.color.colorPrimary).onPositive(
        { _, _ ->
          isDisallowed = false
          checkPermiessions()
        }).onNegative({ _, _ ->
                        finish()
                      }).show()
  }

  private fun checkDataFile() {
    // The bundled database is unzipped only when the check reports it missing, so later launches
    // skip this work.
    if (!DefaultDatabaseUtils.checkDefaultDatabase(this)) {
      DefaultDatabaseUtils.unzipDefaultDatabase(this)
    }
    checkLanguage()
  }

  private fun checkLanguage() {
    var language = PrefUtil.getString(this, Def.PREF_NAME_LANGUAGE)
    // On first run no language is stored, so "vi" is picked on a Vietnamese device and "en"
    // otherwise. It is saved so that later reads, including the settings flag and goHome, see the
    // same value.
    if (TextUtils.isEmpty(language)) {
      language = if (DeviceUtils.isVietnamese(
              this)) "vi" else "en"
      PrefUtil.save(this, Def.PREF_NAME_LANGUAGE, language)
    }
    val displayMetrics = resources.displayMetrics
    val configuration = resources.configuration
    // Applies the chosen locale to this activity's resources before HomeActivity starts.
    configuration.setLocale(Locale(language))
    resources.updateConfiguration(configuration, displayMetrics)
    goHome()
  }

  private fun checkPermiessions() {

    // Below Android M there is no runtime permission prompt, so the chain continues at once.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (ContextCompat.checkSelfPermission(this,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
          PackageManager.PERMISSION_GRANTED) {

        checkDataFile()
      } else {
        if (ContextCompat.checkSelfPermission(this,
                                              Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
            PackageManager.PERMISSION_GRANTED) {

          // After a refusal, explain the request before asking again
          if (isDisallowed) {
            askForPersmission()
          } else {
            ActivityCompat.requestPermissions(this, arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
          }
        }
      }
    } else {
      checkDataFile()
    }
  }

  private fun dismissDialog() {
    // Skips dismissal if the activity is closed, the dialog was never built, or it is not showing.
    if (!isActivityClosed() && this::dialog.isInitialized && dialog.isShowing) {
      dialog.dismiss()
    }
  }

  private fun goHome() {
    // Requests suggestions for the saved language, which checkLanguage has just made non-empty.
    SuggestionController.getSuggest(this,
        PrefUtil.getString(this, Def.PREF_NAME_LANGUAGE))
    // The no-argument Handler posts on the calling thread's looper. After 1000 ms HomeActivity
    // starts with CLEAR_TASK and NEW_TASK, which removes this splash from the back stack.
    Handler().postDelayed({
      val intent = Intent(this, HomeActivity::class.java)
      intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
      startActivity(intent)
    }, 1000)
  }

}
