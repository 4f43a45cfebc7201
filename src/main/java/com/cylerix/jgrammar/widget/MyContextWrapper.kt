/*
 * Returns a context wrapper whose resources resolve in a chosen language, keeping every other
 * configuration setting.
 */
package com.cylerix.jgrammar.widget

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.text.TextUtils
import java.util.Locale

class MyContextWrapper(base: Context) : ContextWrapper(base) {
    companion object {
        /**
         * An empty language keeps the device's configuration.
         */
        fun wrap(context: Context, language: String): ContextWrapper {
            if (TextUtils.isEmpty(language)) {
                return MyContextWrapper(context)
            }
            // The copy is edited, so the base context's own configuration object stays unchanged.
            val configuration = Configuration(context.resources.configuration)
            configuration.setLocale(Locale(language))
            // The new context loads resources for that locale; for example, "vi" selects
            // Vietnamese resources when they exist.
            return MyContextWrapper(context.createConfigurationContext(configuration))
        }
    }
}
