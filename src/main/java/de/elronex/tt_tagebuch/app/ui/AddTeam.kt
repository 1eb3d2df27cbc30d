/*
 * Creates one new club team for a season through the club teams API, then calls onTeamsChanged so
 * the caller can reload; any failure other than cancellation is stored in info as its message.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamCreateBody
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamDto

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun addTeam(
    teams: List<ClubTeamDto>,
    onTeamsChanged: () -> Unit,
    dependencies: AppDependencies,
    clubId: Int,
    t: (String, String) -> String,
    seasonId: Int,
    info: MutableState<String?>
) {
    try {
        // The number is one more than the current list size, so with three listed teams the new
        // name ends in " 4".
        val nextIndex = teams.size + 1
        withContext(Dispatchers.IO) {
            val name = (t("teamManagement.teamName", "Mannschaft") + " " + nextIndex)
            dependencies.clubTeamsApi.createClubTeam(
                clubId,
                ClubTeamCreateBody(name, null, seasonId, "open", "adult", null)
            )
        }
        onTeamsChanged()
    } catch (t: Throwable) {
        // Cancellation is not reported to the user.
        if (t !is CancellationException) info.value = t.message
    }
}
