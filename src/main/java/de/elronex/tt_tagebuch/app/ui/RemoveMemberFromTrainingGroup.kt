/*
 * Removes one member from a club training group through the members manager, passing the club id,
 * the group's id and the member's id.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.TrainingGroupDto
import de.elronex.tt_tagebuch.shared.api.models.TrainingGroupMemberBrief

internal suspend fun removeMemberFromTrainingGroup(
    deps: AppDependencies,
    clubId: Int,
    group: TrainingGroupDto,
    member: TrainingGroupMemberBrief,
    refresh: MutableIntState,
    errorMessage: MutableState<String?>,
) {
    runCatching {
        deps.membersManager.removeMemberFromTrainingGroup(clubId, group.id, member.id)
        // This runs only if the removal returns normally; on an exception, its message goes to
        // errorMessage and refresh stays unchanged.
        refresh.intValue++
    }.onFailure { errorMessage.value = it.message }
}
