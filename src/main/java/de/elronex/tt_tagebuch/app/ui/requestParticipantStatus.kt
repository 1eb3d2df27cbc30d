/*
 * Sends a single participant status change for one competition and member to the official
 * tournaments API, then returns the server's response.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.OfficialParticipantStatusBody
import de.elronex.tt_tagebuch.shared.api.models.OfficialParticipantStatusResponseDto

internal suspend fun requestParticipantStatus(
    dependencies: AppDependencies,
    clubId: Int,
    tournamentIdForBatch: Int,
    cid: Int,
    mid: Int,
    act: String,
): OfficialParticipantStatusResponseDto {
    // Only "register" and "participate" pass through unchanged; any other act, including an empty
    // or misspelled one, is sent as "reset".
    val status =
        when (act) {
            "register" -> "register"
            "participate" -> "participate"
            else -> "reset"
        }
    return dependencies.officialTournamentsApi.updateParticipantStatus(
        clubId,
        tournamentIdForBatch,
        OfficialParticipantStatusBody(cid, mid, status),
    )
}
