/*
 * Fetches the match list of one tournament of a club by passing both ids straight to the API.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.TournamentMatchDto

internal suspend fun listMatches(
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
): List<TournamentMatchDto> = api.listMatches(clubId, tournamentId)
