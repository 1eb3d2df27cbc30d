/*
 * Reopens a match on the IO dispatcher, passes any failure message to onError, and then calls
 * onReload.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.TournamentMatchDto

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun reopenMatchAndReload(
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    m: TournamentMatchDto,
    onReload: () -> Unit,
    onError: (String?) -> Unit,
) {
    runCatching { withContext(Dispatchers.IO) { reopenMatch(api, clubId, tournamentId, m) } }
        .onFailure { e -> onError(e.message) }
    // This is reached after a failure too, because runCatching keeps the exception from
    // propagating.
    onReload()
}
