/*
 * Holds one language code and passes it, with key and default text, to tr.
 */
package de.elronex.tt_tagebuch.app.ui

private class TranslateRef9(
    private val languageCode: String,
) : (String, String) -> String {
    override fun invoke(key: String, defaultText: String): String =
        tr(languageCode, key, defaultText)
}
