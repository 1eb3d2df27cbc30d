/*
 * Saves the team editor's myTischtennis link: with the busy flag raised, it configures the team
 * and then reloads it, both on the IO dispatcher, stores the reloaded team, calls onSaved and
 * shows a confirmation; any failure instead puts its message into info.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.models.ClubTeamDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun teamEditorSave(
    myTtBusy: androidx.compose.runtime.MutableState<Boolean>,
    onSaved: () -> Unit,
    dependencies: de.elronex.tt_tagebuch.app.AppDependencies,
    myTtUrl: androidx.compose.runtime.MutableState<String>,
    team: androidx.compose.runtime.MutableState<ClubTeamDto?>,
    createLeague: androidx.compose.runtime.MutableState<Boolean>,
    createSeason: androidx.compose.runtime.MutableState<Boolean>,
    languageCode: String,
    info: androidx.compose.runtime.MutableState<String?>,
) {
    myTtBusy.value = true
    try {
        withContext(Dispatchers.IO) {
            configureMyTtTeam(dependencies, myTtUrl, team, createLeague, createSeason)
        }

        // refreshClubTeam reads team.value!!.id, so a null team throws here and its message lands
        // in info.
        val refreshed = withContext(Dispatchers.IO) { refreshClubTeam(dependencies, team) }
        team.value = refreshed
        onSaved()
        info.value = translate(languageCode, "mobile.teamMyTtConfigured", "Team verknüpft.")
    } catch (error: Throwable) {
        info.value = error.message
    }
    myTtBusy.value = false
}
