/*
 * Builds the add-external-participant request from the two name fields' current values and sends
 * it; exceptions from the call reach the caller.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.AddExternalTournamentParticipantBody

internal suspend fun submitExternalParticipant(
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    extFirst: MutableState<String>,
    extLast: MutableState<String>,
) {
    api.addExternalParticipant(
        AddExternalTournamentParticipantBody(
            clubId = clubId,
            tournamentId = tournamentId,
            null,
            firstName = extFirst.value.trim(),
            lastName = extLast.value.trim(),
        ),
    )
}
