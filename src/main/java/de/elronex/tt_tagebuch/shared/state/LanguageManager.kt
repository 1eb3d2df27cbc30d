/*
 * Holds the selected UI language as an observable state flow, restores it from storage in hydrate,
 * and persists each supported change made through selectLanguage.
 */
package de.elronex.tt_tagebuch.shared.state

import de.elronex.tt_tagebuch.shared.i18n.MobileStrings
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class LanguageManager(
    private val languageStorage: LanguageStorage,
) {
    private val _state = MutableStateFlow(LanguageState())
    val state: StateFlow<LanguageState> = _state.asStateFlow()

    suspend fun hydrate() {
        val stored = languageStorage.loadLanguageCode()
        // Unknown or missing stored codes fall back to German
        val resolved = stored
            ?.takeIf { code -> MobileStrings.supportedLanguages.any { it.code == code } }
            ?: "de"
        _state.value = LanguageState(selectedLanguageCode = resolved)
    }

    suspend fun selectLanguage(languageCode: String) {
        val isSupported = MobileStrings.supportedLanguages.any { it.code == languageCode }
        // Unsupported codes are ignored without error, so both storage and the current state stay
        // unchanged.
        if (!isSupported) return
        // Storage is written before the state, so if saving throws, observers never see the new
        // language.
        languageStorage.saveLanguageCode(languageCode)
        _state.value = LanguageState(selectedLanguageCode = languageCode)
    }
}
