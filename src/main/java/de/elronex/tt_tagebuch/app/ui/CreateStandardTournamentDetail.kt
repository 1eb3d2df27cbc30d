/*
 * Builds a standard tournament from the form's name, date and ws texts, sends it through the
 * tournaments API and returns the created detail.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.AddStandardTournamentBody
import de.elronex.tt_tagebuch.shared.api.models.InternalTournamentDetailDto

internal suspend fun createStandardTournamentDetail(
    dependencies: AppDependencies,
    clubId: Int,
    allowsExternal: Boolean,
    nameState: MutableState<String>,
    dateState: MutableState<String>,
    wsState: MutableState<String>,
): InternalTournamentDetailDto {
    // A ws text that toIntOrNull rejects, such as "" or "3 " with its untrimmed space, becomes 3.
    // The last argument is always false here.
    return dependencies.tournamentsApi.addStandardTournament(
        AddStandardTournamentBody(
            clubId,
            // A blank name falls back to the date
            nameState.value.trim().ifBlank { dateState.value.trim() },
            dateState.value.trim(),
            wsState.value.toIntOrNull() ?: 3,
            allowsExternal,
            false,
        ),
    )
}
