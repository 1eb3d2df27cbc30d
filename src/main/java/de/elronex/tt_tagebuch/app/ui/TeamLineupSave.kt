/*
 * Saves a team lineup on the IO dispatcher and mirrors the call in Compose state. savingLineup is
 * true while the call runs, lineupRows takes the rows the server returns, and info takes the error
 * message on failure.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamDto
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamLineupRowDto
import de.elronex.tt_tagebuch.shared.api.models.TeamLineupAssignmentItem
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveTeamLineup(
    dependencies: AppDependencies,
    assignments: List<TeamLineupAssignmentItem>,
    team: MutableState<ClubTeamDto?>,
    lineupHalf: MutableState<String>,
    savingLineup: MutableState<Boolean>,
    lineupRows: MutableState<List<ClubTeamLineupRowDto>>,
    info: MutableState<String?>,
) {
    savingLineup.value = true
    try {
        // updateTeamLineup reads team and lineupHalf at this moment, and with no team set it
        // throws, which ends up in info.
        val rows = withContext(Dispatchers.IO) {
            updateTeamLineup(dependencies, assignments, team, lineupHalf)
        }
        // Rows change only on success; after a failure the previous rows stay shown.
        lineupRows.value = rows
    } catch (error: Throwable) {
        // Cancellation must propagate so the coroutine actually stops.
        if (error is CancellationException) throw error
        info.value = error.message
    }
    // Reached after success or any failure that is not a cancellation.
    savingLineup.value = false
}
