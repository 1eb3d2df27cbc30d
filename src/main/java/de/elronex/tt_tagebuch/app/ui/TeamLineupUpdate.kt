/*
 * Sends lineup assignments for the chosen half to the club teams API and returns the lineup rows
 * it answers with.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamDto
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamLineupRowDto
import de.elronex.tt_tagebuch.shared.api.models.TeamLineupAssignmentItem
import de.elronex.tt_tagebuch.shared.api.models.TeamLineupUpdateBody

/**
 * team.value must be non-null, or the !! throws before any request is sent.
 */
internal suspend fun updateTeamLineup(
    dependencies: AppDependencies,
    assignments: List<TeamLineupAssignmentItem>,
    team: MutableState<ClubTeamDto?>,
    lineupHalf: MutableState<String>,
): List<ClubTeamLineupRowDto> =
    dependencies.clubTeamsApi.updateLineup(
        team.value!!.id,
        TeamLineupUpdateBody(
            assignments,
            lineupHalf.value,
        ),
    )
