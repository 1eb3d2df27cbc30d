/*
 * Submits the mini championship form. The request runs on the IO dispatcher, and the outcome goes
 * back to the caller through onCreated or errorState.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.app.AppDependencies

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun submitMiniChampionship(
    onCreated: (Int) -> Unit,
    dependencies: AppDependencies,
    clubId: Int,
    y: Int,
    ortState: MutableState<String>,
    dateState: MutableState<String>,
    wsState: MutableState<String>,
    errorState: MutableState<String?>,
    busyState: MutableState<Boolean>,
) {
    try {
        val detail = withContext(Dispatchers.IO) {
            createMiniChampionshipDetail(dependencies, clubId, y, ortState, dateState, wsState)
        }
        // Runs after withContext returns, so on the caller's context. An exception it throws is
        // also caught and lands in errorState.
        onCreated(detail.id)
    } catch (t: Throwable) {
        errorState.value = t.message
    }
    // Reached on success and on failure, so busyState is cleared either way. This function never
    // sets it to true.
    busyState.value = false
}
