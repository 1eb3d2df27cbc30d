/*
 * Gathers everything the tournament editor needs into one result with six calls to the API, each
 * made after the previous one finishes.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.TournamentGetExternalParticipantsBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentGetParticipantsBody

suspend fun loadTournamentEditorResult(
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
): TournamentEditorLoadResult {
    // Any call that throws stops the load, so no partial result is built.
    val tournament = api.getTournament(clubId, tournamentId)
    val classes = api.listTournamentClasses(clubId, tournamentId)
    // The third argument is null for both participant requests.
    val internal = api.listInternalParticipants(TournamentGetParticipantsBody(clubId, tournamentId, null))
    val external = api.listExternalParticipants(TournamentGetExternalParticipantsBody(clubId, tournamentId, null))
    val matches = api.listMatches(clubId, tournamentId)
    val groups = api.getGroups(clubId, tournamentId)
    // Results keep their fetch order: tournament, classes, internal, external, matches, groups.
    return TournamentEditorLoadResult(tournament, classes, internal, external, matches, groups)
}
