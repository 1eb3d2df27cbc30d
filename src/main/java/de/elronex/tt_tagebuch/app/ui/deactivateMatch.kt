/*
 * Clears the active flag on one tournament match by calling setMatchActive with false for that
 * match's id.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.TournamentMatchActiveBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentMatchDto

suspend fun deactivateMatch(
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    match: TournamentMatchDto,
) {
    // Matches activateMatch except for the flag value.
    api.setMatchActive(clubId, tournamentId, match.id, TournamentMatchActiveBody(false))
}
