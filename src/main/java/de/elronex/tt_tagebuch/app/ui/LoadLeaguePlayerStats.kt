/*
 * Fetches per-player statistics for one club, league and season directly from the injected matches
 * API.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.LeaguePlayerStatDto

internal suspend fun loadLeagueStats(
    dependencies: AppDependencies,
    clubId: Int,
    lid: Int,
    seasonId: Int,
): List<LeaguePlayerStatDto> =
    dependencies.matchesApi.getLeaguePlayerStats(clubId, lid, seasonId)
