package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.compositionLocalOf
import de.elronex.tt_tagebuch.shared.i18n.MobileStrings

/** The selected app language code; AppRoot provides it from the LanguageManager. */
val LocalLanguageCode = compositionLocalOf { MobileStrings.DEFAULT_LANGUAGE }

/** Text for [key] in the app language (null = default language), else [fallback]. */
internal fun tr(languageCode: String?, key: String, fallback: String): String =
    MobileStrings.get(languageCode ?: MobileStrings.DEFAULT_LANGUAGE, key, fallback)

/** Text for [key], or the key itself when no table holds it. */
internal fun tr(languageCode: String?, key: String): String = tr(languageCode, key, key)

internal fun translate(languageCode: String?, key: String, fallback: String): String =
    tr(languageCode, key, fallback)

internal fun ct(languageCode: String?, key: String, fallback: String): String =
    tr(languageCode, key, fallback)

internal fun trStr(languageCode: String?, key: String, fallback: String): String =
    tr(languageCode, key, fallback)

internal fun localizedString(languageCode: String?, key: String, fallback: String): String =
    tr(languageCode, key, fallback)
