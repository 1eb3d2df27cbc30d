/*
 * Sends one set result to the tournaments API, packing club, tournament, match id, set number and
 * result text into one request body.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.TournamentAddMatchResultBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentMatchDto

/** Stores the normalized result as set [nextSet] of the match. */
private class AddMatchResultCoroutine(
	private val api: TournamentsApi,
	private val clubId: Int,
	private val tournamentId: Int,
	private val match: TournamentMatchDto,
	private val nextSet: Int,
	private val normalized: String,
) {
	/**
	 * Runs on the caller's dispatcher and catches nothing, so any API exception propagates.
	 */
	suspend fun run() {
		api.addMatchResult(
			TournamentAddMatchResultBody(clubId, tournamentId, match.id, nextSet, normalized),
		)
	}
}
