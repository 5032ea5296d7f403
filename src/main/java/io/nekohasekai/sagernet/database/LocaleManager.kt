/*
 * Makes a language code the JVM default locale and writes it into the context's resource
 * configuration, so later resource lookups through that context use it.
 */
package io.nekohasekai.sagernet.database

import android.content.Context
import java.util.Locale

object LocaleManager {

    fun setAppLocale(context: Context, language: String) {
        val locale = Locale(language)
        Locale.setDefault(locale)
        val config = context.resources.configuration
        config.setLocale(locale)
        @Suppress("DEPRECATION")
        context.resources.updateConfiguration(config, context.resources.displayMetrics)
    }
}
