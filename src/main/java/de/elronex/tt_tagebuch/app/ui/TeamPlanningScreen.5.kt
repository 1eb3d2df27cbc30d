/*
 * Provides the composable pieces and click actions of a team planning screen. It covers choosing a
 * member from a dropdown, saving that member's interest, and a planning header with an add-team
 * button. The caller owns the shared MutableState holders. selectedMember holds the chosen member
 * id, memberMenuOpen shows or hides the dropdown, busy changes the save button's label, and info
 * is handed on for messages. Saving interest and adding a team run as coroutines that pass these
 * holders to markInterest and addTeam.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Button
import androidx.compose.material.Divider
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamDto
import de.elronex.tt_tagebuch.shared.api.models.Member
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * translate takes a key and a German fallback text; the label shows the chosen member's first and
 * last name, read from membersById.
 */
@Composable
internal fun RowScope.selectedMemberLabel(
    translate: (String, String) -> String,
    selectedMember: MutableState<Int?>,
    membersById: Map<Int, Member>,
) {
    val selectedMemberId = selectedMember.value
    // Falls back to the prompt when nothing is selected or the member is not known
    val selectedMemberName = selectedMemberId
        ?.let { id -> membersById[id] }
        ?.let { "${it.firstName} ${it.lastName}" }
        ?: translate("teamManagement.selectMember", "Mitglied wählen")
    Text(selectedMemberName)
}

private fun MutableState<Boolean>.closeMemberMenu() {
    value = false
}

/**
 * Each entry stores its member's id in selectedMember and closes the menu in the same click, so
 * picking a name also hides the dropdown.
 */
@Composable
internal fun ColumnScope.planningMemberMenuItems(
    members: List<Member>,
    selectedMember: MutableState<Int?>,
    memberMenuOpen: MutableState<Boolean>,
) {
    // Only the first 400 members are offered in the menu
    members.take(400).forEach { member ->
        DropdownMenuItem(onClick = {
            selectedMember.value = member.id
            memberMenuOpen.value = false
        }) {
            Text("${member.firstName} ${member.lastName}")
        }
    }
}

internal fun CoroutineScope.markInterestedAction(
    selectedMember: MutableState<Int?>,
    busy: MutableState<Boolean>,
    container: AppDependencies,
    clubId: Int,
    seasonId: Int,
    lineupHalf: MutableState<String>,
    interestedIds: MutableState<Set<Int>>,
    info: MutableState<String?>,
) {
    // With no member chosen this returns before launching, so no coroutine starts and markInterest
    // is not called.
    val mid = selectedMember.value ?: return
    // markInterest runs in a coroutine of the receiver scope, so the click handler that calls this
    // returns at once.
    launch {
        markInterest(
            busy, mid, container, clubId, seasonId, lineupHalf, interestedIds, selectedMember, info,
        )
    }
}

@Composable
internal fun RowScope.interestButtonLabel(
    busy: MutableState<Boolean>,
    translate: (String, String) -> String,
) {
    // While busy is true the label is an ellipsis instead of the translated text.
    Text(if (busy.value) "…" else translate("teamManagement.markAsInterested", "Interesse speichern"))
}

@Composable
internal fun LazyItemScope.planningTeamItem(
    translate: (String, String) -> String,
    canEdit: Boolean,
    scope: CoroutineScope,
    availableTeams: List<ClubTeamDto>,
    container: AppDependencies,
    clubId: Int,
    seasonId: Int,
    reload: () -> Unit,
    info: MutableState<String?>,
) {
    // The divider and the row form the planning header; the add-team button appears only when
    // canEdit is true.
    Divider()
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(translate("teamManagement.planningTitle", "Planung"), fontWeight = FontWeight.SemiBold)
        if (canEdit) {
            Button(onClick = {
                scope.launch {
                    addTeam(
                        availableTeams, reload, container, clubId, translate, seasonId, info,
                    )
                }
            }) {
                Text(translate("teamManagement.addPlanningTeam", "Mannschaft hinzufügen"))
            }
        }
    }
}

/**
 * Keys a team by its id alone.
 */
private fun clubTeamKey(it: ClubTeamDto): Any = it.id

/**
 * A null selection makes selectedMemberLabel fall back to the translated prompt and makes
 * markInterestedAction return without saving.
 */
private fun MutableState<Int?>.clearPlanningMember() {
    value = null
}
