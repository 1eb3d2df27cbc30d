/*
 * Adds a member to a training group through the members manager, then closes the picker and bumps
 * the refresh counter.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.Member
import de.elronex.tt_tagebuch.shared.api.models.TrainingGroupDto

internal suspend fun addMemberToGroupAction(
    dependencies: AppDependencies,
    clubId: Int,
    dto: TrainingGroupDto,
    member: Member,
    memberMenu: MutableState<Boolean>,
    memberPickGroupId: MutableState<Int?>,
    refresh: MutableIntState,
    error: MutableState<String?>
) {
    // The state updates run only if the call returns. On failure the menu and picked group id stay
    // as they were, and error takes the exception message, which may be null.
    runCatching {
        dependencies.membersManager.addMemberToTrainingGroup(clubId, dto.id, member.id)
        memberMenu.value = false
        memberPickGroupId.value = null
        refresh.intValue++
    }.onFailure { e -> error.value = e.message }
}
