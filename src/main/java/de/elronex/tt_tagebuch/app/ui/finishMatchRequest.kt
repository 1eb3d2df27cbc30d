/*
 * Tells the tournaments API to finish a match identified by club, tournament and dto.id.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.TournamentFinishMatchBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentMatchDto

internal suspend fun finishMatchRequest(
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    dto: TournamentMatchDto,
) {
    // Unlike the set-result request, this body carries no set number or result string.
    api.finishMatch(
        TournamentFinishMatchBody(
            clubId,
            tournamentId,
            dto.id,
        ),
    )
}
