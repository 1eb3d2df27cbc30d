/*
 * Creates empty groups on the IO dispatcher, sends any failure's message to onError, and then
 * always asks the caller to reload.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.TournamentsApi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun createGroupsAndReload(
    onReload: () -> Unit,
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    groupSize: Int?,
    onError: (String?) -> Unit,
) {
    // runCatching keeps an exception from escaping, so the reload below still runs; the message
    // handed on may be null.
    runCatching { withContext(Dispatchers.IO) { createEmptyGroupsCall(api, clubId, tournamentId, groupSize) } }
        .onFailure { onError(it.message) }
    // Runs after success and after failure alike.
    onReload()
}
