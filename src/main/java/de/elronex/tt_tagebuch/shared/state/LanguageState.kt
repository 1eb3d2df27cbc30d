/*
 * Holds the chosen language code, starting at MobileStrings' default.
 */
package de.elronex.tt_tagebuch.shared.state

import de.elronex.tt_tagebuch.shared.i18n.MobileStrings

data class LanguageState(
    val selectedLanguageCode: String = MobileStrings.DEFAULT_LANGUAGE,
)
