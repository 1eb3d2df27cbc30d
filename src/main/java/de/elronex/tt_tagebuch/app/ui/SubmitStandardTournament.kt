/*
 * Submits the standard tournament form the same way. Creation runs on the IO dispatcher, then the
 * new id goes to onCreated or the failure message goes to errorState.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.app.AppDependencies

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun submitStandardTournament(
    onCreated: (Int) -> Unit,
    dependencies: AppDependencies,
    clubId: Int,
    allowsExternal: Boolean,
    nameState: MutableState<String>,
    dateState: MutableState<String>,
    wsState: MutableState<String>,
    errorState: MutableState<String?>,
    busyState: MutableState<Boolean>,
) {
    try {
        val detail = withContext(Dispatchers.IO) {
            createStandardTournamentDetail(dependencies, clubId, allowsExternal, nameState, dateState, wsState)
        }
        onCreated(detail.id)
    } catch (t: Throwable) {
        // Throwable.message may be null, which leaves errorState null even though the request
        // failed.
        errorState.value = t.message
    }
    // Cleared after both outcomes. This function only ever sets busyState to false.
    busyState.value = false
}
