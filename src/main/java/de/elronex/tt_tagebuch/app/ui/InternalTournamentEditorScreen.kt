/*
 * Sends the chosen tournament mode (groups or knockout, from isGroupMode) together with n and a to
 * the API on the IO dispatcher, and reports a failure's message.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.SetTournamentModusBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun tournamentModusLaunchBlock(
    onReload: () -> Unit,
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    n: Int,
    a: Int,
    isGroupMode: MutableState<Boolean>,
    onError: (String?) -> Unit,
) {
    val r = runCatching {
        withContext(Dispatchers.IO) {
            api.setModus(
                SetTournamentModusBody(
                    clubId,
                    tournamentId,
                    if (isGroupMode.value) "groups" else "knockout",
                    n,
                    a,
                ),
            )
        }
    }
    r.exceptionOrNull()?.let { onError(it.message) }
    // Runs after success and failure alike, so the view is refetched even when setModus threw.
    onReload()
}
