/*
 * Marks one tournament match as active by calling setMatchActive with a true flag for that match's
 * id.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.TournamentMatchActiveBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentMatchDto

suspend fun activateMatch(
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    match: TournamentMatchDto,
) {
    // Of the whole DTO, only match.id is used.
    api.setMatchActive(clubId, tournamentId, match.id, TournamentMatchActiveBody(true))
}
