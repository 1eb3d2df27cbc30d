/*
 * Holds the UI's confirmDelete state, and run clears it after the request whether the request
 * succeeded or failed, then triggers the reload.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.TournamentDeleteMatchResultBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Deletes a set result on IO, reports a failure, closes the confirmation and reloads. */
internal class DeleteMatchResultReloadCoroutine(
	private val onReload: () -> Unit,
	private val api: TournamentsApi,
	private val clubId: Int,
	private val tournamentId: Int,
	private val matchIdToDelete: Int,
	private val setToDelete: Int,
	private val onError: (String?) -> Unit,
	private val confirmDelete: MutableState<Pair<Int, Int>?>,
) {
	suspend fun run() {
		try {
			// Only the request moves to the IO dispatcher, so the state update and the reload run
			// back on the caller's context.
			withContext(Dispatchers.IO) {
				api.deleteMatchResult(
					TournamentDeleteMatchResultBody(clubId, tournamentId, matchIdToDelete, setToDelete),
				)
			}
		} catch (e: Throwable) {
			// Only the exception message is passed on, and it may be null.
			onError(e.message)
		}
		confirmDelete.value = null
		onReload()
	}
}
