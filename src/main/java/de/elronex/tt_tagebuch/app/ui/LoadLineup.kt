package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamLineupRowDto

internal suspend fun loadLineup(
    dependencies: AppDependencies,
    clubTeamId: Int,
    lineupHalf: MutableState<String>,
): List<ClubTeamLineupRowDto> {
    // Reads the selected half once, so the request uses its value at call time.
    val half = lineupHalf.value
    return dependencies.clubTeamsApi.getLineup(clubTeamId, half)
}
