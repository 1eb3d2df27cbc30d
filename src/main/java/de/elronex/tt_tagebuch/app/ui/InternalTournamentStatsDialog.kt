package de.elronex.tt_tagebuch.app.ui

/**
 * Fixes languageCode so callers pass only the key and the de text.
 */
private fun internalTournamentStatsTranslator(languageCode: String): (String, String) -> String {
    return { k, de -> internalTournamentStatsDialogTr(languageCode, k, de) }
}
