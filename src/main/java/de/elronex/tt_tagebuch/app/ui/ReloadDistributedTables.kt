/*
 * Calls distributeTables for a tournament off the main thread and turns the reply into Compose
 * state for a result dialog. An empty update list opens the dialog with no matches and a message,
 * taken from the reply or the translated fallback. Otherwise the dialog lists the updated matches:
 * either as the reply sends them, or by fetching the tournament's match list and filtering it by
 * id. Any failure is passed to onError, and onReload runs in every case.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.TournamentMatchDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun reloadDistributedTables(
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    showDistributedDialog: MutableState<Boolean>,
    distributedMatches: MutableState<List<TournamentMatchDto>>,
    distributedMessage: MutableState<String>,
    onError: (String?) -> Unit,
    onReload: () -> Unit,
    tr: (String, String) -> String
) {
    // An exception from either IO call skips the rest of the block, leaving the dialog state
    // untouched, and hands its possibly null message to onError.
    runCatching {
        val dto = withContext(Dispatchers.IO) { distributeTables(api, clubId, tournamentId) }
        if (dto.updated.isEmpty()) {
            showDistributedDialog.value = true
            distributedMatches.value = emptyList()
            distributedMessage.value = dto.message ?: tr("tournaments.tablesDistributed", "Tische wurden verteilt.")
        } else {
            // Only the first entry is checked; if either of its players is set, the whole list is
            // shown as sent.
            val hasFullMatches = dto.updated.firstOrNull()?.player1 != null || dto.updated.firstOrNull()?.player2 != null
            if (hasFullMatches) {
                distributedMatches.value = dto.updated
                showDistributedDialog.value = true
            } else {
                // The response only carries match ids, so load all matches and keep the updated ones
                val allMatches = withContext(Dispatchers.IO) { api.listMatches(clubId, tournamentId) }
                val updatedIds = dto.updated.map { it.id }.toSet()
                // The result keeps the order of allMatches, and any updated id missing from that
                // list is dropped.
                val fullMatches = allMatches.filter { it.id in updatedIds }
                distributedMatches.value = fullMatches
                showDistributedDialog.value = true
            }
        }
    }.onFailure { onError(it.message) }
    // Runs after success and after failure alike.
    onReload()
}
