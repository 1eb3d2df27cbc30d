/*
 * Deletes one club training time through the members manager. After success it clears the pending
 * delete id and bumps the refresh counter. On any failure it stores the throwable's message, which
 * may be null, in error.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.app.AppDependencies

internal suspend fun deleteClubTrainingTime(
    dependencies: AppDependencies,
    clubId: Int,
    tid: Int,
    deleteTimeId: MutableState<Int?>,
    refresh: MutableIntState,
    error: MutableState<String?>,
) {
    try {
        dependencies.membersManager.deleteClubTrainingTime(clubId, tid)
        deleteTimeId.value = null
        refresh.intValue = refresh.intValue + 1
    } catch (t: Throwable) {
        error.value = t.message
    }
}
