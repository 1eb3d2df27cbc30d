/*
 * Persists the language code; load may return null.
 */
package de.elronex.tt_tagebuch.shared.state

interface LanguageStorage {
    suspend fun loadLanguageCode(): String?
    suspend fun saveLanguageCode(languageCode: String)
}
