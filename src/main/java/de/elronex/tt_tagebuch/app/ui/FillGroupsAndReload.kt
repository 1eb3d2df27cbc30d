/*
 * Fills the tournament's groups on the IO dispatcher, reports a failure through onError, and then
 * triggers a reload.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.TournamentsApi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fillGroupsAndReload(
    onReload: () -> Unit,
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    onError: (String?) -> Unit,
) {
    // The returned rows are ignored here, so the later reload is what brings in the new state.
    runCatching { withContext(Dispatchers.IO) { fillGroupsRows(api, clubId, tournamentId) } }
        .onFailure { onError(it.message) }
    // Runs whether or not the fill succeeded.
    onReload()
}
