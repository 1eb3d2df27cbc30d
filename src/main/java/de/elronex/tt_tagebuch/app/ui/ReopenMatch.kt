/*
 * Asks the server to reopen one match, sending the given match's id together with the club and
 * tournament ids.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.TournamentMatchDto
import de.elronex.tt_tagebuch.shared.api.models.TournamentReopenMatchBody

internal suspend fun reopenMatch(
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    m: TournamentMatchDto,
) {
    api.reopenMatch(
        TournamentReopenMatchBody(clubId = clubId, tournamentId = tournamentId, matchId = m.id),
    )
}
