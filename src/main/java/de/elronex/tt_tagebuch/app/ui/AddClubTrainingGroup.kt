/*
 * Creates a club training group named by newName through the members manager; only if that call
 * returns does it clear the name, hide the add form and bump refresh, otherwise the exception
 * message goes to errorMessage.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies

internal suspend fun addClubTrainingGroup(
    deps: AppDependencies,
    clubId: Int,
    newName: MutableState<String>,
    showAdd: MutableState<Boolean>,
    refresh: MutableIntState,
    errorMessage: MutableState<String?>,
) {
    runCatching {
        deps.membersManager.createClubTrainingGroup(clubId, newName.value)
        newName.value = ""
        showAdd.value = false
        refresh.intValue++
    }.onFailure { errorMessage.value = it.message }
}
