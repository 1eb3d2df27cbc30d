/*
 * Deletes one tournament class through the tournaments API, identified by club id, tournament id
 * and the class's own id.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.TournamentClassDto

internal suspend fun deleteTournamentClassRequest(
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    c: TournamentClassDto,
) {
    api.deleteTournamentClass(clubId, tournamentId, c.id)
}
