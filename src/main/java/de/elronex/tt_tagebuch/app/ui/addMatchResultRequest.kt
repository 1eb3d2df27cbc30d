/*
 * Sends one set result for a match to the tournaments API as a single request body.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.TournamentAddMatchResultBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentMatchDto

internal suspend fun addMatchResultRequest(
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    dto: TournamentMatchDto,
    nextSet: Int,
    r: String,
) {
    // Arguments are positional, and only dto.id is taken from the match object.
    api.addMatchResult(
        TournamentAddMatchResultBody(
            clubId,
            tournamentId,
            dto.id,
            nextSet,
            r,
        ),
    )
}
