/*
 * Asks the API on the IO dispatcher to remove one internal participant, identified by club,
 * tournament and participant id, then asks the caller to reload.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.TournamentParticipantRowDto
import de.elronex.tt_tagebuch.shared.api.models.TournamentRemoveInternalParticipantBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun removeInternalParticipantAndReload(
    tournamentId: Int,
    api: TournamentsApi,
    clubId: Int,
    participant: TournamentParticipantRowDto,
    onError: (String?) -> Unit,
    onReload: () -> Unit,
) {
    // Exceptions become an onError call with their message instead of propagating.
    runCatching {
        withContext(Dispatchers.IO) {
            api.removeInternalParticipant(
                TournamentRemoveInternalParticipantBody(
                    clubId,
                    tournamentId,
                    participant.id,
                ),
            )
        }
    }.onFailure { onError(it.message) }
    // This is reached after a failure too.
    onReload()
}
