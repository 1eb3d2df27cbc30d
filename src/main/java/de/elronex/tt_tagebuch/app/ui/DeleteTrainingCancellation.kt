package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.app.AppDependencies

internal suspend fun deleteTrainingCancellation(
    deps: AppDependencies,
    selectedClubId: Int,
    id: Int,
    dataGeneration: MutableIntState,
    cancelError: MutableState<String?>,
) {
    cancelError.value = null
    try {
        // A failure is shown below the form, and the generation is bumped only after a successful
        // delete.
        deps.trainingCancellationApi.delete(selectedClubId, id)
        dataGeneration.intValue = dataGeneration.intValue + 1
    } catch (e: Throwable) {
        cancelError.value = e.message ?: e.toString()
    }
}
