package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableIntState

import de.elronex.tt_tagebuch.app.AppDependencies

internal suspend fun deleteTrainingCancellation(
    deps: AppDependencies,
    selectedClubId: Int,
    id: Int,
    dataGeneration: MutableIntState,
) {
    try {
        // Failures are swallowed, and the generation is bumped only after a successful delete.
        deps.trainingCancellationApi.delete(selectedClubId, id)
        dataGeneration.intValue = dataGeneration.intValue + 1
    } catch (_: Throwable) {
    }
}
