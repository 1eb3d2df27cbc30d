/*
 * Creates or updates a club team from form state, depending on whether a team is already held, and
 * runs the network calls on the IO dispatcher. After either save, the club's teams are reloaded
 * and onSaved is invoked. A failure instead writes its message into info. The saving flag brackets
 * the whole sequence.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamDto
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveTeam(
    saving: MutableState<Boolean>,
    onSaved: () -> Unit,
    team: MutableState<ClubTeamDto?>,
    dependencies: AppDependencies,
    clubId: Int,
    seasonId: Int,
    formName: MutableState<String>,
    formLeagueId: MutableState<Int?>,
    formGender: MutableState<String>,
    formAge: MutableState<String>,
    formPlanned: MutableState<String>,
    tabIndex: MutableIntState,
    languageCode: String,
    info: MutableState<String?>,
) {
    saving.value = true
    runCatching {
        val current = team.value
        // With no team held, a new one is created, and the returned team replaces the null so
        // later saves update it.
        if (current == null) {
            team.value = withContext(Dispatchers.IO) {
                createClubTeam(
                    clubId,
                    seasonId,
                    dependencies,
                    formName,
                    formLeagueId,
                    formGender,
                    formAge,
                    formPlanned,
                )
            }
            withContext(Dispatchers.IO) { loadClubTeams(dependencies, clubId) }
            onSaved()
            // Only a newly created team switches to the first tab; updates keep the current tab.
            tabIndex.intValue = 0
        } else {
            team.value = withContext(Dispatchers.IO) {
                updateClubTeam(
                    current.id,
                    seasonId,
                    dependencies,
                    formName,
                    formLeagueId,
                    formGender,
                    formAge,
                    formPlanned,
                )
            }
            withContext(Dispatchers.IO) { loadClubTeams(dependencies, clubId) }
            onSaved()
        }
    }.onFailure {
        // Cancellation is rethrown so that the enclosing coroutine is cancelled rather than
        // reported as an error.
        if (it is CancellationException) throw it
        info.value = it.message ?: t(languageCode, "common.error", "Fehler")
    }
    saving.value = false
}
