/*
 * Replaces the score of one set in a match while keeping the sets after it. The later scores are
 * first read from the passed match list. The edited set and every later set are then deleted, the
 * new score is added for the edited set, and the saved later scores are added back in their old
 * order. All calls run one after another in the caller's coroutine.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.TournamentAddMatchResultBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentDeleteMatchResultBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentMatchDto
import kotlin.math.abs

internal suspend fun updateMatchSetResults(
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    matches: List<TournamentMatchDto>,
    matchIdToEdit: Int,
    setToEdit: Int,
    normalized: String
) {
    val match = matches.firstOrNull { it.id == matchIdToEdit }
    val oldResults = (match?.tournamentResults ?: emptyList()).sortedBy { it.set }
    // Example: sets 1 to 5 stored and setToEdit 2 keeps the scores of sets 3, 4 and 5.
    val laterResults = oldResults.filter { it.set > setToEdit }.map { r -> r.pointsPlayer1 to r.pointsPlayer2 }
    // Remove the later sets from the last one down, then replace the edited set and re-add the later ones
    if (oldResults.size >= setToEdit + 1) {
        for (setIndex in oldResults.size downTo (setToEdit + 1)) {
            api.deleteMatchResult(
                TournamentDeleteMatchResultBody(
                    clubId,
                    tournamentId,
                    matchIdToEdit,
                    setIndex
                )
            )
        }
    }
    api.deleteMatchResult(
        TournamentDeleteMatchResultBody(
            clubId,
            tournamentId,
            matchIdToEdit,
            setToEdit
        )
    )
    api.addMatchResult(
        TournamentAddMatchResultBody(clubId, tournamentId, matchIdToEdit, setToEdit, normalized)
    )
    // Later sets are renumbered in a row from the set after the edited one.
    var newSetNumber = setToEdit + 1
    for ((p1, p2) in laterResults) {
        // A null score becomes 0 and a negative one becomes positive, so (11, null) is sent as
        // "11:0".
        val np1 = abs(p1 ?: 0)
        val np2 = abs(p2 ?: 0)
        val str = "${np1}:${np2}"
        api.addMatchResult(TournamentAddMatchResultBody(clubId, tournamentId, matchIdToEdit, newSetNumber, str))
        newSetNumber++
    }
}
