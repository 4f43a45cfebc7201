/*
 * Reads and writes two display preferences, hiragana and romaji, through PrefUtil. It also looks
 * up the app's private data directory through the package manager.
 */
package com.cylerix.jgrammar.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.cylerix.jgrammar.config.Def
import com.cylerix.jporolibs.util.PrefUtil

class AppUtils {

    companion object {

        fun isShowHiragana(context: Context): Boolean {
            // Defaults to true when the preference was never saved; romaji below defaults to
            // false.
            return PrefUtil.getBoolean(context, Def.PREF_NAME_ISHOW_HIRAGANA, true)
        }

        fun isShowRomaji(context: Context): Boolean {
            return PrefUtil.getBoolean(context, Def.PREF_NAME_ISHOW_ROMANJI, false)
        }

        fun showHiragana(context: Context, isShow: Boolean) {
            PrefUtil.save(context, Def.PREF_NAME_ISHOW_HIRAGANA, isShow)
        }

        fun showRomaji(context: Context, isShow: Boolean) {
            PrefUtil.save(context, Def.PREF_NAME_ISHOW_ROMANJI, isShow)
        }

        fun getApplicationDir(context: Context): String? {
            val pm = context.packageManager
            val packageName = context.packageName

            val info: PackageInfo
            try {
                // Flag 0 asks for no extra package details, since only applicationInfo is needed.
                info = pm.getPackageInfo(packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                // Returns null when the app's own package is not found, so callers get no path.
                return null
            }

            return info.applicationInfo.dataDir
        }
    }
}
