/*
 * Asks the server to distribute the tables for one tournament of a club, sends both ids in one
 * request body, and returns the response.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.DistributeTablesResponseDto
import de.elronex.tt_tagebuch.shared.api.models.TournamentClubTournamentBody

internal suspend fun distributeTables(
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
): DistributeTablesResponseDto =
    api.distributeTables(TournamentClubTournamentBody(clubId = clubId, tournamentId = tournamentId))
