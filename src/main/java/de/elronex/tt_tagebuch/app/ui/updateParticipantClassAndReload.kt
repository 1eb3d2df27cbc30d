/*
 * Sends a possibly null classId for one tournament participant to the API on the IO dispatcher,
 * reports failures through onError, then calls onReload after either outcome.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.TournamentParticipantRowDto
import de.elronex.tt_tagebuch.shared.api.models.UpdateParticipantClassBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun updateParticipantClassAndReload(
    tournamentId: Int,
    api: TournamentsApi,
    clubId: Int,
    participant: TournamentParticipantRowDto,
    classId: Int?,
    onError: (String?) -> Unit,
    onReload: () -> Unit,
) {
    runCatching {
        withContext(Dispatchers.IO) {
            // The body carries classId with a fixed false flag, while the club, tournament and
            // participant ids go as separate arguments.
            api.updateParticipantClass(
                clubId,
                tournamentId,
                participant.id,
                UpdateParticipantClassBody(classId, false),
            )
        }
    }.onFailure { onError(it.message) }
    onReload()
}
