/*
 * Removes one set result through the tournaments API, identifying it by club, tournament, match id
 * and set number.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.TournamentDeleteMatchResultBody

/** Deletes the result of one set of a match. */
private class DeleteMatchResultCoroutine(
	private val api: TournamentsApi,
	private val clubId: Int,
	private val tournamentId: Int,
	private val matchIdToDelete: Int,
	private val setToDelete: Int,
) {
	/**
	 * Nothing is switched or caught here, so exceptions reach the caller.
	 */
	suspend fun run() {
		api.deleteMatchResult(
			TournamentDeleteMatchResultBody(clubId, tournamentId, matchIdToDelete, setToDelete),
		)
	}
}
