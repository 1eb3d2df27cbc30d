/*
 * Links a league to myTischtennis from editor state: it raises the busy flag, sends the trimmed
 * league URL and the season-league choice off the main thread, then reports either a translated
 * confirmation or the error message through info before clearing the busy flag.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.models.MyTtConfigureLeagueBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun teamEditorLeagueSave(
    myTtBusy: androidx.compose.runtime.MutableState<Boolean>,
    dependencies: de.elronex.tt_tagebuch.app.AppDependencies,
    myTtLeagueUrl: androidx.compose.runtime.MutableState<String>,
    createSeasonLeague: androidx.compose.runtime.MutableState<Boolean>,
    languageCode: String,
    info: androidx.compose.runtime.MutableState<String?>,
) {
    myTtBusy.value = true
    try {
        withContext(Dispatchers.IO) {
            dependencies.myTischtennisApi.configureLeague(
                MyTtConfigureLeagueBody(
                    myTtLeagueUrl.value.trim(),
                    createSeasonLeague.value,
                ),
            )
        }
        info.value = translate(languageCode, "mobile.teamMyTtLeagueConfigured", "Liga verknüpft.")
    } catch (error: Throwable) {
        // A null error message leaves info null.
        info.value = error.message
    }
    myTtBusy.value = false
}
