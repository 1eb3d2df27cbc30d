/*
 * Runs updateMatchIndexed on the IO dispatcher for one match and index, passes any thrown error's
 * message to onError, then calls onReload.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.TournamentMatchDto

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun matchResultRowIndexedUpdate(
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    dto: TournamentMatchDto,
    index: Int,
    onError: (String?) -> Unit,
    onReload: () -> Unit,
) {
    try {
        withContext(Dispatchers.IO) {
            updateMatchIndexed(api, clubId, tournamentId, dto, index)
        }
    } catch (e: Throwable) {
        // The message may be null, and the exception is not rethrown.
        onError(e.message)
    }
    onReload()
}
