/*
 * Turns the mini championship form's text states into an AddMiniChampionshipBody and sends it
 * through the tournaments API, returning the detail the API answers with.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.AddMiniChampionshipBody
import de.elronex.tt_tagebuch.shared.api.models.InternalTournamentDetailDto

internal suspend fun createMiniChampionshipDetail(
    dependencies: AppDependencies,
    clubId: Int,
    y: Int,
    ortState: MutableState<String>,
    dateState: MutableState<String>,
    wsState: MutableState<String>,
): InternalTournamentDetailDto {
    // Ort and date are only trimmed, not checked. A ws text that toIntOrNull rejects, such as ""
    // or " 2", becomes 1.
    return dependencies.tournamentsApi.addMiniChampionship(
        AddMiniChampionshipBody(
            clubId,
            ortState.value.trim(),
            dateState.value.trim(),
            y,
            wsState.value.toIntOrNull() ?: 1,
        ),
    )
}
