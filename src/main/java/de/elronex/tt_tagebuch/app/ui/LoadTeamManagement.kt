/*
 * Fetches teams by id and then the club, both on the IO dispatcher, and increments a Compose state
 * counter only after both calls succeed.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun loadTeamManagement(
    deps: AppDependencies,
    id: Int,
    clubId: Int,
    reloadKey: MutableState<Int>,
    loadError: MutableState<String?>,
) {
    runCatching {
        withContext(Dispatchers.IO) { deps.clubsApi.fetchTeams(id) }
        withContext(Dispatchers.IO) { deps.clubsApi.fetchClub(clubId) }
        reloadKey.value++
    }.onFailure { e ->
        if (e is CancellationException) throw e
        // Cancellation is rethrown before this point, so only real failures end up in this
        // message.
        loadError.value = e.message
    }
}
