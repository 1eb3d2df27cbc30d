package de.elronex.tt_tagebuch.app

import de.elronex.tt_tagebuch.app.ui.tr

internal fun ct(languageCode: String?, key: String, fallback: String): String =
    tr(languageCode, key, fallback)
