/*
 * Asks the tournaments API to create empty groups for one tournament of a club, sending a single
 * request.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.TournamentCreateGroupsBody

suspend fun createEmptyGroupsCall(
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    groupSize: Int?,
) {
    // A null groupSize is passed through as it is, and nothing is returned.
    api.createEmptyGroups(TournamentCreateGroupsBody(clubId, tournamentId, groupSize))
}
