/*
 * Groups the level constants one to five, the vector and key strings, and preference names built
 * by prefixing APP_KEY.
 */
package com.cylerix.jgrammar.config

class Def {
    companion object {
        const val LEVEL_N1 = 1
        const val LEVEL_N2 = 2
        const val LEVEL_N3 = 3
        const val LEVEL_N4 = 4
        const val LEVEL_N5 = 5

        const val VECTOR = "IV_PLACEHOLDER__"
        const val KEY = "KEY_PLACEHOLDER_"

        const val APP_KEY = "PORO"
        /**
         * Constant concatenation resolves at compile time, giving PORO_PREF_NAME_LANGUAGE_ here.
         */
        const val PREF_NAME_LANGUAGE = APP_KEY + "_PREF_NAME_LANGUAGE_"
        const val PREF_NAME_ISHOW_HIRAGANA = APP_KEY + "_PREF_NAME_ISHOW_HIRAGANA_"
        const val PREF_NAME_ISHOW_ROMANJI = APP_KEY + "_PREF_NAME_ISHOW_ROMANJI_"
    }
}
