/*
 * Removes one external participant from a tournament by sending the row's id with the club and
 * tournament ids; any exception from the API call propagates to the caller.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.RemoveExternalTournamentParticipantBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentExternalParticipantRowDto

internal suspend fun deleteExternalParticipant(
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    e: TournamentExternalParticipantRowDto,
) {
    api.removeExternalParticipant(
        RemoveExternalTournamentParticipantBody(
            clubId = clubId,
            tournamentId = tournamentId,
            id = e.id,
        ),
    )
}
