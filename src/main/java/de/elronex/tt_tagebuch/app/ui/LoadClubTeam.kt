/*
 * Reloads the selected team by its id from the club teams API.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamDto

/**
 * A null team value throws NullPointerException.
 */
internal suspend fun loadClubTeam(dependencies: AppDependencies, team: MutableState<ClubTeamDto?>) = dependencies.clubTeamsApi.getClubTeam(team.value!!.id)
