package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.models.ClubTeamDto

/**
 * Requires team.value to be non-null, else NullPointerException.
 */
private suspend fun loadClubTeam(
    dependencies: de.elronex.tt_tagebuch.app.AppDependencies,
    team: androidx.compose.runtime.MutableState<ClubTeamDto?>,
): ClubTeamDto =
        dependencies.clubTeamsApi.getClubTeam(team.value!!.id)
