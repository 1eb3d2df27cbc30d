/*
 * Asks the API to reopen one tournament match, identified by club, tournament and match id.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.TournamentMatchDto
import de.elronex.tt_tagebuch.shared.api.models.TournamentReopenMatchBody

suspend fun reopenMatch(
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    match: TournamentMatchDto,
) {
    // Unlike setMatchActive, all three ids are sent together in one request body instead of as
    // separate arguments.
    api.reopenMatch(
        TournamentReopenMatchBody(
            clubId,
            tournamentId,
            match.id,
        ),
    )
}
