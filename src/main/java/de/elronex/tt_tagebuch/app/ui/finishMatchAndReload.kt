/*
 * Finishes a match on the server off the main thread, passes any thrown error's message to
 * onError, then calls onReload.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.TournamentMatchDto

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun finishMatchAndReload(
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    dto: TournamentMatchDto,
    onError: (String?) -> Unit,
    onReload: () -> Unit,
) {
    try {
        withContext(Dispatchers.IO) {
            finishMatchRequest(api, clubId, tournamentId, dto)
        }
    } catch (e: Throwable) {
        onError(e.message)
    }
    // Runs after both success and failure, so the view reloads either way.
    onReload()
}
