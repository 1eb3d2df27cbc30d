/*
 * Runs the URL parse on the IO dispatcher and reports the outcome in info as either a localized
 * success text or the error's message.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun parseMyTtUrlAction(
    busy: MutableState<Boolean>,
    dependencies: AppDependencies,
    myTtUrl: MutableState<String>,
    languageCode: String,
    info: MutableState<String?>,
) {
    busy.value = true
    runCatching {
        // The parse result is discarded; only success or failure matters here.
        withContext(Dispatchers.IO) { parseMyTtUrl(dependencies, myTtUrl) }
        info.value = t(languageCode, "mobile.teamMyTtParseOk", "URL geparst.")
    }
        .onFailure { info.value = it.message }
    // Reached after both success and failure, because runCatching keeps exceptions from skipping
    // this reset.
    busy.value = false
}
