/*
 * Fetches a club's teams for one season through the club teams API held by the app dependencies.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamDto

suspend fun loadClubTeams(
    dependencies: AppDependencies,
    clubId: Int,
    seasonId: Int,
): List<ClubTeamDto> =
    dependencies.clubTeamsApi.listClubTeams(clubId, seasonId)
