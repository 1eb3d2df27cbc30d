/*
 * Reloads the club team held in a Compose state by its id; a null state value throws
 * NullPointerException.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.models.ClubTeamDto

internal suspend fun refreshClubTeam(
    dependencies: de.elronex.tt_tagebuch.app.AppDependencies,
    team: androidx.compose.runtime.MutableState<ClubTeamDto?>,
): ClubTeamDto =
        dependencies.clubTeamsApi.getClubTeam(team.value!!.id)
