/*
 * Adds a tournament class through the API, reading the name and doubles flag from Compose state
 * when called, and returns the created class.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.AddTournamentClassBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentClassDto

/**
 * The name is trimmed before sending, but the state itself keeps the untrimmed text.
 */
internal suspend fun addTournamentClass(
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    newName: MutableState<String>,
    newDoubles: MutableState<Boolean>,
): TournamentClassDto =
    api.addTournamentClass(
        clubId,
        tournamentId,
        AddTournamentClassBody(name = newName.value.trim(), hasDoubles = newDoubles.value),
    )
