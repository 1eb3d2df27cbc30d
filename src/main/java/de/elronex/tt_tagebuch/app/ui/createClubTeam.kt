/*
 * Reads the current form state values once, builds a create body for a club team and returns the
 * team the club teams API sends back.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamCreateBody
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamDto

suspend fun createClubTeam(
    clubId: Int, seasonId: Int, dependencies: AppDependencies, formName: MutableState<String>, formLeagueId: MutableState<Int?>, formGender: MutableState<String>, formAge: MutableState<String>, formPlanned: MutableState<String>): ClubTeamDto {
    return dependencies.clubTeamsApi.createClubTeam(
        clubId = clubId,
        body = ClubTeamCreateBody(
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
