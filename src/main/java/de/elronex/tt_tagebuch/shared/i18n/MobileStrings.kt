/*
 * Serves localized UI text from per-language string tables keyed by language code. Callers offer
 * choices from supportedLanguages and pass a code to get, which resolves it through table to a
 * lazily built map, then falls back to the base language and finally to the caller's text.
 */
package de.elronex.tt_tagebuch.shared.i18n

/**
 * Being an object, each lazy table is built at most once, and default lazy synchronizes that first
 * build.
 */
object MobileStrings {
    const val DEFAULT_LANGUAGE = "de"

    /**
     * Every code here has a branch in table, so a new language needs an entry in both.
     */
    val supportedLanguages: List<SupportedLanguage> = listOf(
        SupportedLanguage("de-CH", "Deutsch (Schweiz)"),
        SupportedLanguage("de-extended", "Deutsch (erweitert)"),
        SupportedLanguage("de", "Deutsch"),
        SupportedLanguage("en-AU", "English (AU)"),
        SupportedLanguage("en-GB", "English (UK)"),
        SupportedLanguage("en-US", "English (US)"),
        SupportedLanguage("es", "Español"),
        SupportedLanguage("fil", "Filipino"),
        SupportedLanguage("fr", "Français"),
        SupportedLanguage("it", "Italiano"),
        SupportedLanguage("ja", "日本語"),
        SupportedLanguage("pl", "Polski"),
        SupportedLanguage("th", "ไทย"),
        SupportedLanguage("tl", "Tagalog"),
        SupportedLanguage("zh", "中文"),
    )

    // String tables per locale, built on first use.
    private val de_CH by lazy(::de_CH_delegate)
    private val de_extended by lazy(::de_extended_delegate)
    private val de by lazy(::de_delegate)
    private val en_AU by lazy(::en_AU_delegate)
    private val en_GB by lazy(::en_GB_delegate)
    private val en_US by lazy(::en_US_delegate)
    private val es by lazy(::es_delegate)
    private val fil by lazy(::fil_delegate)
    private val fr by lazy(::fr_delegate)
    private val it by lazy(::it_delegate)
    private val ja by lazy(::ja_delegate)
    private val pl by lazy(::pl_delegate)
    private val th by lazy(::th_delegate)
    private val tl by lazy(::tl_delegate)
    private val zh by lazy(::zh_delegate)

    /**
     * Matching is exact and case-sensitive. For "en-CA", neither "en-CA" nor its base "en" has a
     * branch, so get returns the fallback rather than en-US text.
     */
    private fun table(languageCode: String): Map<String, String>? = when (languageCode) {
        "de-CH" -> de_CH
        "de-extended" -> de_extended
        "de" -> de
        "en-AU" -> en_AU
        "en-GB" -> en_GB
        "en-US" -> en_US
        "es" -> es
        "fil" -> fil
        "fr" -> fr
        "it" -> it
        "ja" -> ja
        "pl" -> pl
        "th" -> th
        "tl" -> tl
        "zh" -> zh
        else -> null
    }

    /**
     * The text for [key] in the exact language, else in its base language ("de-CH" -> "de"),
     * else [fallback]. Never throws.
     */
    fun get(languageCode: String, key: String, fallback: String): String =
        table(languageCode)?.get(key)
            ?: table(languageCode.substringBefore('-'))?.get(key)
            ?: fallback
}

/**
 * code is the value passed to get; label names the language in its own script.
 */
data class SupportedLanguage(val code: String, val label: String)
