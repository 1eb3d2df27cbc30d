/*
 * Fetches the league options for one club in one season, through the same club teams API that
 * loadClubTeams uses for team lists.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ClubLeagueOptionDto

suspend fun loadLeagues(
    dependencies: AppDependencies,
    clubId: Int,
    seasonId: Int,
): List<ClubLeagueOptionDto> =
    dependencies.clubTeamsApi.listLeagues(clubId, seasonId)
