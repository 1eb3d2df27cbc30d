/*
 * Saves an edited team in two sequential suspend API calls: first the team's own fields, built
 * from the draft and the existing team, then the lineup assignments with the current lineup half,
 * returning the rows the lineup call yields.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamDto
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamLineupRowDto
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamUpdateBody
import de.elronex.tt_tagebuch.shared.api.models.TeamLineupAssignmentItem
import de.elronex.tt_tagebuch.shared.api.models.TeamLineupUpdateBody

internal suspend fun persistTeamData(
    dependencies: AppDependencies,
    teamId: Int,
    draft: TeamDraft,
    team: ClubTeamDto,
    seasonId: Int,
    items: List<TeamLineupAssignmentItem>,
    lineupHalf: MutableState<String>,
): List<ClubTeamLineupRowDto> {
    // Names are trimmed, and a blank planned league name becomes null; the season falls back to
    // seasonId only when the team has none, so a null team season with seasonId 5 sends 5.
    val body = ClubTeamUpdateBody(
        name = draft.name.trim(),
        leagueId = team.leagueId,
        seasonId = team.seasonId ?: seasonId,
        teamGender = draft.teamGender,
        teamAgeGroup = draft.teamAgeGroup,
        plannedLeagueName = draft.plannedLeagueName.trim().takeIf { it.isNotBlank() },
    )
    // If this call throws, the exception propagates and the lineup is never sent.
    dependencies.clubTeamsApi.updateClubTeam(teamId, body)
    // The lineup half is read only after the team update has completed.
    return dependencies.clubTeamsApi.updateLineup(
        teamId,
        TeamLineupUpdateBody(
            assignments = items,
            lineupHalf = lineupHalf.value,
        ),
    )
}
