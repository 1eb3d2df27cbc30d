/*
 * Assigns a match to a table by sending the match's id and table number t to the tournaments API.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.TournamentMatchDto
import de.elronex.tt_tagebuch.shared.api.models.TournamentMatchTableBody

internal suspend fun setMatchTableRequest(
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    m: TournamentMatchDto,
    t: Int,
) {
    api.setMatchTable(clubId, tournamentId, m.id, TournamentMatchTableBody(tableNumber = t))
}
