/*
 * Activates a match on the IO dispatcher, passes the message of any thrown exception (possibly
 * null) to onError, and then reloads.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.TournamentMatchDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun activateMatchAndReload(
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    match: TournamentMatchDto,
    onReload: () -> Unit,
    onError: (String?) -> Unit,
) {
    runCatching {
        // withContext keeps the network call off the caller's dispatcher, and any exception it
        // rethrows is caught by runCatching.
        withContext(Dispatchers.IO) {
            activateMatch(api, clubId, tournamentId, match)
        }
    }.onFailure { onError(it.message) }
    // Runs after both success and failure, so the view refreshes even when activation failed.
    onReload()
}
