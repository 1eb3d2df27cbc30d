/*
 * Fetches one team's lineup for the half currently stored in lineupHalf and returns it paired with
 * the team id.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamDto
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamLineupRowDto

// Falls back to an empty lineup when loading fails.
internal suspend fun loadLineup(
    team: ClubTeamDto,
    dependencies: AppDependencies,
    lineupHalf: MutableState<String>,
): Pair<Int, List<ClubTeamLineupRowDto>> {
    return try {
        team.id to dependencies.clubTeamsApi.getLineup(team.id, lineupHalf.value)
    } catch (e: Throwable) {
        // The team id stays in the pair even on failure, so the caller still gets a result for
        // this team.
        team.id to emptyList()
    }
}
