/*
 * Builds one dropdown entry per member that availableForGroup offers for this group, each showing
 * the member's name. Clicking an entry launches addMemberToGroupAction, handing it the shared
 * menu, picked-group, refresh and error state so it can close the menu and trigger a reload.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.Member
import de.elronex.tt_tagebuch.shared.api.models.TrainingGroupDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ColumnScope.MemberDropdownItems(
    dto: TrainingGroupDto,
    groups: MutableState<List<TrainingGroupDto>>,
    members: MutableState<List<Member>>,
    scope: CoroutineScope,
    dependencies: AppDependencies,
    clubId: Int,
    memberMenu: MutableState<Boolean>,
    memberPickGroupId: MutableState<Int?>,
    refresh: MutableIntState,
    error: MutableState<String?>
) {
    // The loop iterates whatever availableForGroup returns at this recomposition, so an empty
    // result draws no entries.
    availableForGroup(groups, members, dto.id).forEach { member ->
        val onMemberClick: () -> Unit = remember(scope, dependencies, clubId, dto, member) {
            {
                // The suspend action can't run directly in onClick, so it is launched in the
                // caller's scope. The remembered handler is rebuilt only when scope, dependencies,
                // clubId, dto or member change.
                scope.launch {
                    addMemberToGroupAction(
                        dependencies = dependencies,
                        clubId = clubId,
                        dto = dto,
                        member = member,
                        memberMenu = memberMenu,
                        memberPickGroupId = memberPickGroupId,
                        refresh = refresh,
                        error = error
                    )
                }
            }
        }
        DropdownMenuItem(
            onClick = onMemberClick
        ) {
            MemberNameItem(member)
        }
    }
}
