/*
 * Sends the cancellation form's start, end and reason values to the club's training cancellation
 * API as an upsert. A successful save clears all three fields and increments dataGeneration. Any
 * thrown error's message goes to cancelError, and the inputs stay as they were.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.TrainingCancellationUpsertBody

internal suspend fun submitTrainingCancellation(
    cancelBusy: MutableState<Boolean>,
    deps: AppDependencies,
    selectedClubId: Int,
    cancelStart: MutableState<String>,
    cancelEnd: MutableState<String>,
    cancelReason: MutableState<String>,
    dataGeneration: MutableIntState,
    cancelError: MutableState<String?>,
) {
    // Set before the request and reset in finally, so the busy flag clears whether the save
    // succeeds or fails.
    cancelBusy.value = true
    cancelError.value = null
    try {
        val startD = cancelStart.value.trim()
        val endRaw = cancelEnd.value.trim()
        // An empty end date means a single-day cancellation.
        val endD = endRaw.ifBlank { startD }
        deps.trainingCancellationApi.upsert(
            selectedClubId,
            TrainingCancellationUpsertBody(
                startD.take(10),
                endD.take(10),
                cancelReason.value.trim().ifBlank { null },
            ),
        )
        cancelStart.value = ""
        cancelEnd.value = ""
        cancelReason.value = ""
        dataGeneration.intValue = dataGeneration.intValue + 1
    } catch (e: Throwable) {
        // Shown below the form, which keeps the inputs for another try.
        cancelError.value = e.message ?: e.toString()
    } finally {
        cancelBusy.value = false
    }
}
