/*
 * The work is the block from saveMatchResultBlock, built from api, the ids and the match, and run
 * ends with onReload even after a failure.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.TournamentMatchDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs the match action on IO, reports a failure through [onError] and reloads afterwards. */
private class SaveMatchResultReloadCoroutine(
	private val onReload: () -> Unit,
	private val api: TournamentsApi,
	private val clubId: Int,
	private val tournamentId: Int,
	private val match: TournamentMatchDto,
	private val onError: (String?) -> Unit,
) {
	suspend fun run() {
		try {
			// saveMatchResultBlock supplies the suspend block that withContext executes on IO.
			withContext(Dispatchers.IO, saveMatchResultBlock(api, clubId, tournamentId, match))
		} catch (e: Throwable) {
			onError(e.message)
		}
		onReload()
	}
}
