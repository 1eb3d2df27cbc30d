/*
 * Adds one club member to a tournament as an internal participant by sending a body with the club,
 * member and tournament ids, and returns the participant rows from the API response.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.Member
import de.elronex.tt_tagebuch.shared.api.models.TournamentAddInternalParticipantBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentParticipantRowDto

internal suspend fun addInternalParticipantForMember(
    api: TournamentsApi,
    clubId: Int,
    member: Member,
    tournamentId: Int
): List<TournamentParticipantRowDto> {
    // The second constructor argument is always null here; only the club, member and tournament
    // ids come from the caller.
    return api.addInternalParticipant(
        TournamentAddInternalParticipantBody(
            clubId,
            null,
            member.id,
            tournamentId
        )
    )
}
