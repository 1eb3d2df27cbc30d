/*
 * Reads the current form state values once, builds an update body for the club team with the given
 * id and returns the team the API sends back.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamDto
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamUpdateBody

suspend fun updateClubTeam(
    id: Int, seasonId: Int, dependencies: AppDependencies, formName: MutableState<String>, formLeagueId: MutableState<Int?>, formGender: MutableState<String>, formAge: MutableState<String>, formPlanned: MutableState<String>): ClubTeamDto {
    return dependencies.clubTeamsApi.updateClubTeam(
        clubTeamId = id,
        body = ClubTeamUpdateBody(
            name = formName.value.trim(),
            leagueId = formLeagueId.value,
            seasonId = seasonId,
            teamGender = formGender.value,
            teamAgeGroup = formAge.value,
            // A blank entry is sent as null
            plannedLeagueName = formPlanned.value.trim().ifBlank { null },
        ),
    )
}
