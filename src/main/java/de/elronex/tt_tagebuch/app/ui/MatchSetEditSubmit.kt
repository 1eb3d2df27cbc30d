/*
 * Holds everything submitMatchSet needs to save one edited set, and runs it off the main thread
 * when invoked. A failure is caught and its message handed to onError. Whatever the outcome, the
 * two Compose states are then reset and onReload is called, in that order.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.TournamentMatchDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Submits the match set edit to the API, clears the edit state and reloads. */
class MatchSetEditSubmit(
    private val onReload: () -> Unit,
    private val matches: List<TournamentMatchDto>,
    private val setToEdit: Int,
    private val api: TournamentsApi,
    private val clubId: Int,
    private val tournamentId: Int,
    private val matchIdToEdit: Int,
    private val normalized: String,
    private val onError: (String?) -> Unit,
    private val editingSet: MutableState<Pair<Int, Int>?>,
    private val editInput: MutableState<String>,
) {
    suspend operator fun invoke() {
        runCatching { withContext(Dispatchers.IO) { submitMatchSet(matches, setToEdit, api, clubId, tournamentId, matchIdToEdit, normalized) } }
            .onFailure { onError(it.message) }
        // Setting editingSet to null ends edit mode, and clearing the input means a later edit
        // starts blank.
        editingSet.value = null
        editInput.value = ""
        onReload()
    }
}
