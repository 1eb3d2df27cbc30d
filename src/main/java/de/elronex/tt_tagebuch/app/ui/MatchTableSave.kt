/*
 * Sends table number nt for match m through setMatchTable on the IO dispatcher when invoked. A
 * thrown failure is reported through onError. After that, the savingTable flag is cleared and
 * onReload is called, whether or not the call succeeded.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.TournamentMatchDto
import de.elronex.tt_tagebuch.shared.api.models.TournamentMatchTableBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Saves the table number for a match and reloads. */
class MatchTableSave(
    private val onReload: () -> Unit,
    private val api: TournamentsApi,
    private val clubId: Int,
    private val tournamentId: Int,
    private val m: TournamentMatchDto,
    private val nt: Int?,
    private val onError: (String?) -> Unit,
    private val savingTable: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        // A null nt is passed into the body unchanged.
        runCatching { withContext(Dispatchers.IO) { api.setMatchTable(clubId, tournamentId, m.id, TournamentMatchTableBody(nt)) } }
            .onFailure { onError(it.message) }
        // The flag is cleared on both paths, so the saving state does not stay on after an error.
        savingTable.value = false
        onReload()
    }
}
