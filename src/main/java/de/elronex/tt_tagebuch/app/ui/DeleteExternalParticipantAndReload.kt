/*
 * Deletes an external participant on the IO dispatcher, passes any failure's message to onError,
 * then calls onReload.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.TournamentExternalParticipantRowDto

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deleteExternalParticipantAndReload(
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    e: TournamentExternalParticipantRowDto,
    onReload: () -> Unit,
    onError: (String?) -> Unit,
) {
    // Failures are reported, the reload runs either way.
    runCatching { withContext(Dispatchers.IO) { deleteExternalParticipant(api, clubId, tournamentId, e) } }.onFailure { onError(it.message) }
    // Reached on the caller's context once the IO work returns, and after onError when the
    // deletion failed.
    onReload()
}
