/*
 * Adds a tournament class on the IO dispatcher, then closes the add form, clears its inputs and
 * triggers a reload.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.shared.api.TournamentsApi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun addTournamentClassAndReset(
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    newName: MutableState<String>,
    newDoubles: MutableState<Boolean>,
    showAdd: MutableState<Boolean>,
    onReload: () -> Unit,
    onError: (String?) -> Unit,
) {
    runCatching { withContext(Dispatchers.IO) { addTournamentClass(api, clubId, tournamentId, newName, newDoubles) } }
        .onFailure { e -> onError(e.message) }
    // This runs even if the request failed, so a failed add still closes the form and discards the
    // typed name.
    showAdd.value = false
    newName.value = ""
    newDoubles.value = false
    onReload()
}
