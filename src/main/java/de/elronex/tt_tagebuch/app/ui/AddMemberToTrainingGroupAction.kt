/*
 * Adds the member to the group through the members manager, then replaces the member's group state
 * with a freshly listed set of groups.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.Member
import de.elronex.tt_tagebuch.shared.api.models.TrainingGroupDto

/**
 * Adds a member to a training group and then reloads their group
 * memberships. */
internal suspend fun addMemberToTrainingGroupAction(
    dependencies: AppDependencies,
    clubId: Int,
    dto: TrainingGroupDto,
    member: Member,
    memberGroups: MutableState<List<TrainingGroupDto>>,
) {
    // Any failure is swallowed here. If the add throws, the refresh is skipped and memberGroups
    // keeps its old value.
    runCatching {
        dependencies.membersManager.addMemberToTrainingGroup(clubId, dto.id, member.id)
        val refreshed = dependencies.membersManager.listMemberTrainingGroups(clubId, member.id)
        memberGroups.value = refreshed
    }
}
