/*
 * Deletes a tournament class on the IO dispatcher, passes any failure's message to onError, and
 * then calls onReload.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.TournamentClassDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun reloadAfterClassDelete(
    onReload: () -> Unit,
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    c: TournamentClassDto,
    onError: (String?) -> Unit,
) {
    runCatching {
        withContext(Dispatchers.IO) {
            deleteTournamentClassRequest(api, clubId, tournamentId, c)
        }
    }.onFailure { onError(it.message) }
    // This runs even after a failure because runCatching holds the exception, so a failed delete
    // still triggers the reload.
    onReload()
}
