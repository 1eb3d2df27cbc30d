/*
 * Keeps the chosen language code in plain private shared preferences, reading and writing it on
 * the Default dispatcher.
 */
package de.elronex.tt_tagebuch.shared.state

import android.content.Context

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AndroidLanguageStorage(context: Context) : LanguageStorage {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    override suspend fun loadLanguageCode(): String? = withContext(Dispatchers.Default) {
        // Null means no language has been saved yet.
        prefs.getString(KEY_LANGUAGE_CODE, null)
    }

    override suspend fun saveLanguageCode(languageCode: String) = withContext(Dispatchers.Default) {
        // apply() commits asynchronously, so the call returns before the write reaches disk.
        prefs.edit().putString(KEY_LANGUAGE_CODE, languageCode).apply()
    }

    private companion object {
        private const val PREFS_NAME = "tttagebuch_language"
        private const val KEY_LANGUAGE_CODE = "languageCode"
    }
}
