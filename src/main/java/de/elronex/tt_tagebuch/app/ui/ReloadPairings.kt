/*
 * Calls loadPairings on the IO dispatcher with the given ids, passes any failure's message to
 * onError, then calls onReload.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.TournamentsApi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun reloadPairings(
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    id: Int,
    onReload: () -> Unit,
    onError: (String?) -> Unit,
) {
    // Failures are reported, the reload runs either way.
    runCatching { withContext(Dispatchers.IO) { loadPairings(api, clubId, tournamentId, id) } }.onFailure { onError(it.message) }
    // Back on the caller's context here, and after onError when loading failed.
    onReload()
}
