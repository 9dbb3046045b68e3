package com.selterex.library.base.util

import android.content.Context
import androidx.core.os.ConfigurationCompat
import java.util.Locale

/**
 * Gives the models a [Localizer] for the device's current language.
 */
object LocaleUtils {

    /**
     * Uses the first configured locale. If the list is empty, it falls back to the JVM default.
     */
    fun getLocalizer(context: Context): Localizer =
        Localizer(ConfigurationCompat.getLocales(context.resources.configuration)[0] ?: Locale.getDefault())
}

/**
 * Chooses, from texts keyed by language code ("en", "es"), the one for its locale; English is the
 * fallback, then any text there is.
 */
class Localizer(val locale: Locale) {

    /**
     * Null or empty texts give null. A "fr" locale with only "es" and "en" texts gets the English
     * one.
     */
    fun pick(texts: Map<String, String>?): String? =
        texts?.let { it[locale.language] ?: it["en"] ?: it.values.firstOrNull() }
}
