/*
 * Renders one club team's planning card in Compose. The card shows a header with edit and delete
 * actions, editable team-name and planned-league fields, two league pickers, a save button, the
 * numbered lineup with reorder and remove controls, and a menu for adding members from a pool. It
 * keeps no team data of its own. Draft edits go out as `TeamDraft` copies through `onDraftChange`,
 * and lineup additions go out as new assignment lists through `onPersistLineup`. The lineup is
 * rebuilt on every composition from `assignments` by `TeamPlanningLogic.teamLineupMembers`, and
 * only the open/closed flags of the dropdowns are held as remembered local state.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.Button
import androidx.compose.material.DropdownMenu
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamDto
import de.elronex.tt_tagebuch.shared.api.models.Member

/**
 * Every text field is controlled by `draft`, so the caller must feed each emitted copy back in as
 * the new `draft`. Otherwise typing and picking have no visible effect.
 */
@Composable
internal fun CardTeamPlanningBlock(
    dto: ClubTeamDto,
    draft: TeamDraft,
    onDraftChange: (TeamDraft) -> Unit,
    assignments: List<PlanningAssignment>,
    membersById: Map<Int, Member>,
    canWrite: Boolean,
    t: (String, String) -> String,
    onPersistLineup: (List<PlanningAssignment>) -> Unit,
    onSaveTeamMeta: () -> Unit,
    onMoveInTeam: (Int, Int) -> Unit,
    onRemoveMember: (Int) -> Unit,
    onOpenEditor: () -> Unit,
    onDeleteRequest: () -> Unit,
    poolAddCandidates: List<Member>,
) {
    val id = dto.id
    // `lineup` is rebuilt on each recomposition for this team's id. Its order sets both the
    // displayed numbering and which up/down buttons are enabled further down.
    val lineup = TeamPlanningLogic.teamLineupMembers(assignments, id, membersById)
    // `remember` keeps these flags across recompositions of this card. They fall back to closed
    // whenever the card leaves composition and is created again.
    val menuPlannedLeague = remember { mutableStateOf(false) }
    val menuPoolAdd = remember { mutableStateOf(false) }
    val context = LocalContext.current
    Column(modifier = Modifier.fillMaxWidth()) {
        // The heading comes from the server `dto`, not the draft, so edits in the name field do
        // not change it. A null or blank name falls back to "#" plus the id, for example id 12
        // shows "#12".
        Text(
            text = dto.name?.takeIf { it.isNotBlank() } ?: "#$id",
            style = MaterialTheme.typography.subtitle1,
            fontWeight = FontWeight.Bold,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The edit action is not gated by `canWrite`, unlike delete and every field below.
            OutlinedButton(onClick = onOpenEditor) {
                Text(t("teamManagement.editTeamData", "Editieren"))
            }
            if (canWrite) {
                OutlinedButton(onClick = onDeleteRequest) {
                    Text(t("common.delete", "Löschen"))
                }
            }
        }
        Spacer(Modifier.height(6.dp))
        OutlinedTextField(
            value = draft.name,
            onValueChange = { onDraftChange(draft.copy(name = it)) },
            label = { Text(t("teamManagement.teamName", "Teamname")) },
            modifier = Modifier.fillMaxWidth(),
            enabled = canWrite,
            singleLine = true,
        )
        OutlinedTextField(
            value = draft.plannedLeagueName,
            onValueChange = { onDraftChange(draft.copy(plannedLeagueName = it)) },
            label = { Text(t("teamManagement.plannedLeague", "Geplante Spielklasse")) },
            modifier = Modifier.fillMaxWidth(),
            enabled = canWrite,
            singleLine = true,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Box(contentAlignment = Alignment.TopStart) {
                OutlinedButton(
                    onClick = { menuPlannedLeague.value = true },
                    enabled = canWrite,
                ) {
                    // A blank planned league is shown as a dash in the interpolated text, for
                    // example "Geplante Spielklasse: —".
                    Text(
                        t(
                            "teamManagement.selectPlannedLeague",
                            "Geplante Spielklasse: ${draft.plannedLeagueName.ifBlank { "—" }}",
                        ),
                    )
                }
                DropdownMenu(
                    expanded = menuPlannedLeague.value,
                    onDismissRequest = { menuPlannedLeague.value = false },
                ) {
                    // Picking a league has the same effect as typing it into the field above: it
                    // replaces `plannedLeagueName` and then closes the menu.
                    CardTeamPlanningDropdownLeague(
                        onPick = { label ->
                            onDraftChange(draft.copy(plannedLeagueName = label))
                            menuPlannedLeague.value = false
                        },
                    )
                }
            }
            Box(contentAlignment = Alignment.TopStart) {
                // This flag is remembered inside the Box rather than beside the other menu flags.
                // Compose's positional memoization still ties it to this call site, so it survives
                // recomposition the same way.
                val menuSaveAs = remember { mutableStateOf(false) }
                OutlinedButton(
                    onClick = { menuSaveAs.value = true },
                    enabled = canWrite,
                ) {
                    Text(
                        t(
                            "teamManagement.selectSavedLeague",
                            "Als Spielklasse sichern: ${draft.savedLeagueName.ifBlank { "—" }}",
                        ),
                    )
                }
                DropdownMenu(
                    expanded = menuSaveAs.value,
                    onDismissRequest = { menuSaveAs.value = false },
                ) {
                    // One pick writes the same label into both `savedLeagueName` and
                    // `stateLeagueNameOverride`, so the two fields are equal right after a
                    // selection here.
                    CardTeamPlanningDropdownLeague(
                        onPick = { label ->
                            onDraftChange(
                                draft.copy(
                                    savedLeagueName = label,
                                    stateLeagueNameOverride = label,
                                ),
                            )
                            menuSaveAs.value = false
                        },
                    )
                }
            }
        }
        if (canWrite) {
            // The button passes no arguments. Whatever `onSaveTeamMeta` stores has to be read from
            // state the caller already holds, such as the draft it received through
            // `onDraftChange`.
            Button(
                onClick = { onSaveTeamMeta() },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(t("teamManagement.saveTeamMeta", "Gespeicherte Spielklasse speichern"))
            }
        }
        Spacer(Modifier.height(4.dp))
        Text(
            t("teamManagement.selectedLineup", "Meldung"),
            fontWeight = FontWeight.Medium,
        )
        // Numbering is 1-based: the member at index 0 is shown as "1.".
        lineup.forEachIndexed { index, member ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "${index + 1}. ${member.firstName} ${member.lastName}",
                )
                if (canWrite) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Moves are sent as the member id plus a step of -1 or +1. The first row
                        // cannot move up and the last row cannot move down, so in a one-member
                        // lineup both arrows are disabled.
                        TextButton(
                            onClick = { onMoveInTeam(member.id, -1) },
                            enabled = index > 0,
                        ) { Text("↑") }
                        TextButton(
                            onClick = { onMoveInTeam(member.id, 1) },
                            enabled = index < lineup.lastIndex,
                        ) { Text("↓") }
                        // Removal is keyed by member id, not by position in the lineup.
                        TextButton(
                            onClick = { onRemoveMember(member.id) },
                        ) {
                            Text(
                                "Aus Team schmeißen",
                                style = MaterialTheme.typography.body2,
                            )
                        }
                    }
                }
            }
        }
        // The add menu appears only when writing is allowed and at least one candidate exists. An
        // empty pool hides the button entirely instead of showing an empty menu.
        if (canWrite && poolAddCandidates.isNotEmpty()) {
            Box(contentAlignment = Alignment.TopStart) {
                OutlinedButton(
                    onClick = { menuPoolAdd.value = true },
                ) {
                    Text(t("teamManagement.addMemberFromPool", "Aus Pool hinzufügen"))
                }
                DropdownMenu(
                    expanded = menuPoolAdd.value,
                    onDismissRequest = { menuPoolAdd.value = false },
                ) {
                    poolAddCandidates.forEach { member ->
                        val label = "${member.firstName} ${member.lastName}"
                        // The member's full name serves as both the item title and the photo's
                        // content description, and the photo uses `primaryImageUrl` when present,
                        // otherwise `imageUrl`. On click, `assignMemberToTeam` builds a new
                        // assignment list from the current `assignments` with this member placed
                        // in this team. That list goes straight to `onPersistLineup` rather than
                        // through the draft, and the menu then closes.
                        AppDropdownMenuItem(
                            title = label,
                            subtitle = null,
                            leading = {
                                MemberPhotoView(
                                    rawPhoto = member.primaryImageUrl ?: member.imageUrl,
                                    contentDescription = label,
                                    modifier = Modifier.size(AppDropdownItemIconSize),
                                )
                            },
                            onClick = {
                                val nextAssign = TeamPlanningLogic.assignMemberToTeam(
                                    assignments = assignments,
                                    memberId = member.id,
                                    teamId = id,
                                    membersById = membersById,
                                )
                                onPersistLineup(nextAssign)
                                menuPoolAdd.value = false
                            }
                        )
                    }
                }
            }
        }
    }
}
