/*
 * Sends a rename of one tournament class and returns the class that the API gives back.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.TournamentClassDto
import de.elronex.tt_tagebuch.shared.api.models.UpdateTournamentClassBody

/**
 * Only name.value is read, at the moment of the call. A blank value such as "  " is sent as a null
 * name rather than as an empty string.
 */
internal suspend fun updateTournamentClassRequest(
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    c: TournamentClassDto,
    name: MutableState<String>,
): TournamentClassDto = api.updateTournamentClass(
    clubId,
    tournamentId,
    c.id,
    UpdateTournamentClassBody(
        name = name.value.takeIf { it.isNotBlank() },
    ),
)
