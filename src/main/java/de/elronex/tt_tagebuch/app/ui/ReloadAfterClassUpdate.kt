/*
 * Renames a tournament class on the IO dispatcher and passes any failure's message to onError.
 * onReload then runs whether or not the update succeeded.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.TournamentClassDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun reloadAfterClassUpdate(
    onReload: () -> Unit,
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    c: TournamentClassDto,
    name: MutableState<String>,
    onError: (String?) -> Unit,
) {
    runCatching {
        withContext(Dispatchers.IO) {
            // The updated class that this request returns is discarded, so the reload is the only
            // step that reads the result.
            updateTournamentClassRequest(api, clubId, tournamentId, c, name)
        }
    }.onFailure { onError(it.message) }
    onReload()
}
