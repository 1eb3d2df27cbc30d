/*
 * Deletes the given training group from the club, addressed by its id, through the members
 * manager.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.TrainingGroupDto

internal suspend fun deleteClubTrainingGroup(
    deps: AppDependencies,
    clubId: Int,
    dg: TrainingGroupDto,
    deleteTarget: MutableState<TrainingGroupDto?>,
    refresh: MutableIntState,
    errorMessage: MutableState<String?>,
) {
    runCatching {
        deps.membersManager.deleteClubTrainingGroup(clubId, dg.id)
        // These run only after the call returns, so a failed delete keeps deleteTarget set and
        // stores the exception message in errorMessage instead.
        deleteTarget.value = null
        refresh.intValue++
    }.onFailure { errorMessage.value = it.message }
}
