/*
 * Calls fetchMemberParticipants for one tournament on the IO dispatcher and passes the message of
 * any failure, which may be null, to onError.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.Member
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun reloadMemberParticipants(
    tournamentId: Int,
    api: TournamentsApi,
    clubId: Int,
    member: Member?,
    onError: (String?) -> Unit,
    onReload: () -> Unit,
) {
    runCatching {
        withContext(Dispatchers.IO) { fetchMemberParticipants(api, clubId, member, tournamentId) }
    }.onFailure { onError(it.message) }
    // Runs after success and failure alike.
    onReload()
}
