/*
 * Renders the team-planning screen. It checks write access, loads a team summary, and then lists
 * club members whose interest_status is null and who have no playing team. It also lets the user
 * call markAsInterested for a team picked from a dropdown. A private TeamPlanningPhase value
 * decides which view is drawn. Search text, team selection, the per-member loading id and action
 * errors live in remembered holders. The member action helpers receive these holders and report
 * back by incrementing pendingTick on success or by setting actionError.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Button
import androidx.compose.material.Divider
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.Member
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Composes the whole screen from remembered state; phase starts at LOADING, so the placeholder
 * shows until the permission check and the summary fetch have run.
 */
@Composable
fun TeamPlanningScreen(dependencies: AppDependencies) {
    val t = dependencies.translationStore
    val scope = rememberCoroutineScope()
    // Recomputed on each recomposition from the current access snapshot; the LaunchedEffect below
    // restarts whenever this value flips.
    val canWrite = teamPlanningCanWrite(dependencies.clubAccessStore.snapshot.value)
    var phase by remember { mutableStateOf(TeamPlanningPhase.LOADING) }

    // Keyed on Unit, so session initialization runs once per entry into the composition and is not
    // repeated when canWrite changes.
    LaunchedEffect(Unit) {
        dependencies.initializeSessionIfNeeded()
    }
    // Without write access no fetch is made and the screen stays in ACCESS_DENIED; regaining
    // access restarts this block and loads again.
    LaunchedEffect(canWrite) {
        if (!canWrite) {
            phase = TeamPlanningPhase.ACCESS_DENIED
            return@LaunchedEffect
        }
        phase = TeamPlanningPhase.LOADING
        val summary = dependencies.teamManagementViewModel.fetchTeamManagementSummary()
        // A null summary counts as a failed fetch, for example an empty teams list gives NO_TEAMS,
        // and any non-empty list gives READY.
        phase = when {
            summary == null -> TeamPlanningPhase.ERROR
            summary.teams.isEmpty() -> TeamPlanningPhase.NO_TEAMS
            else -> TeamPlanningPhase.READY
        }
    }

    // Incremented after each successful mark or unset action; the READY branch reads it so those
    // changes reach the list.
    val pendingTick = remember { mutableIntStateOf(0) }
    // Member keys listed here are hidden from the selectable pool even before the backend data
    // reflects the change.
    val pendingIds = remember { mutableStateOf<Set<Int>>(emptySet()) }
    // Holds the key of the member whose unset request is running, or null when none is running.
    val actionLoadingForMemberId = remember { mutableStateOf<Int?>(null) }
    // A non-null value shows a dismissible error card at the top of the READY list.
    val actionError = remember { mutableStateOf<String?>(null) }
    var searchQuery by remember { mutableStateOf("") }
    var selectedTeamId by remember { mutableStateOf<Int?>(null) }
    var teamMenuExpanded by remember { mutableStateOf(false) }
    var interestSaving by remember { mutableStateOf(false) }

    // Each phase contributes lazy-list items to the scaffold, and only the branch matching the
    // current phase is emitted.
    SshScrollScaffold(title = t.text("mobile.teamPlanningTitle", "Team-Planung")) {
        when {
            phase == TeamPlanningPhase.LOADING -> item {
                SshPlaceholderText(t.text("mobile.teamPlanningLoading", "Mannschaften werden geladen …"))
            }
            phase == TeamPlanningPhase.ACCESS_DENIED -> item {
                SshPlaceholderText(
                    t.text(
                        "mobile.teamPlanningAccessDenied",
                        "Team-Planung ist in dieser Ansicht nicht verfügbar.",
                    ),
                )
            }
            phase == TeamPlanningPhase.ERROR -> item {
                SshSectionCard(title = t.text("mobile.teamPlanningError", "Planung konnte nicht geladen werden")) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Shows whatever message the view model kept from the failed fetch, or an
                        // empty line when it has none.
                        Text(dependencies.teamManagementViewModel.errorMessage.orEmpty())
                        Button(
                            onClick = {
                                scope.launch {
                                    // Repeats the same fetch and phase mapping as the
                                    // LaunchedEffect, but in the screen's coroutine scope so it
                                    // runs on a button press.
                                    phase = TeamPlanningPhase.LOADING
                                    val summary = dependencies.teamManagementViewModel.fetchTeamManagementSummary()
                                    phase =
                                        when {
                                            summary == null -> TeamPlanningPhase.ERROR
                                            summary.teams.isEmpty() -> TeamPlanningPhase.NO_TEAMS
                                            else -> TeamPlanningPhase.READY
                                        }
                                }
                            },
                        ) {
                            Text(t.text("mobile.teamPlanningRetry", "Erneut versuchen"))
                        }
                    }
                }
            }
            phase == TeamPlanningPhase.NO_TEAMS -> item {
                SshPlaceholderText(t.text("mobile.teamPlanningNoTeams", "Für diesen Verein sind keine Mannschaften vorhanden."))
            }
            phase == TeamPlanningPhase.READY -> {
                // The empty block keyed on the tick makes this item read pendingTick.intValue,
                // which ties the list to each increment.
                item { key(pendingTick.intValue) {} }
                val members = dependencies.clubTeamStore.members.value
                // Members with any interest_status, or whose memberKey is pending, drop out here;
                // members whose memberKey is null are never pending.
                val selectableMembers =
                    members.filter { it.interest_status == null && memberKey(it) !in pendingIds.value }
                // A member counts as unassigned when the teams field is null or an empty list.
                val unassignedMembers = selectableMembers.filter { hasNoPlayingTeams(it) }
                val teams = dependencies.teamManagementViewModel.teams
                // Used to label the dropdown button; if two teams share an id, the later entry
                // wins.
                val teamNamesById = teams.associate { it.id to it.name }
                // The card appears only while an error string is set; OK clears it, and so does
                // the start of the next unset attempt.
                actionError.value?.let { msg ->
                    item {
                        SshSectionCard(title = ButtonDismissText) {
                            Column(
                                modifier = Modifier.fillMaxWidth(),
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                Text(msg)
                                Button(onClick = { actionError.value = null }) {
                                    Text(t.text("common.ok", "OK"))
                                }
                            }
                        }
                    }
                }
                // When every member is filtered out, the search field, the pool and the
                // mark-interest controls are all hidden, not just the member list.
                if (selectableMembers.isEmpty()) {
                    item {
                        SshPlaceholderText(
                            t.text("mobile.teamPlanningAllAssigned", "Alle Mitglieder haben bereits Interesse markiert."),
                        )
                    }
                } else {
                    item {
                        Text(
                            t.text("teamManagement.playersWantToPlay", "Möchte spielen (Pool)"),
                            fontWeight = FontWeight.SemiBold,
                        )
                        OutlinedTextField(
                            value = searchQuery,
                            onValueChange = { searchQuery = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text(t.text("teamManagement.searchMembers", "Mitglieder suchen")) },
                            singleLine = true,
                        )
                        // The count covers all unassigned members, not only those matching the
                        // current search text.
                        Text(
                            "${t.text("mobile.teamPlanningUnassigned", "Noch keiner Mannschaft zugeordnet")}: ${unassignedMembers.size}",
                            style = MaterialTheme.typography.caption,
                        )
                    }
                    // An empty query shows everyone; otherwise the full name must contain the
                    // query with case ignored, so "mei" matches "Meier". Lazy list keys must be
                    // unique, so member ids must not repeat.
                    items(
                        items = unassignedMembers.filter { m ->
                            searchQuery.isEmpty() ||
                                m.displayFullName().contains(searchQuery, ignoreCase = true)
                        },
                        key = { it.id },
                    ) { member ->
                        teamMemberCard(
                            member,
                        ) {
                            unassignedMemberActions(
                                dependencies,
                                scope,
                                teams,
                                pendingTick,
                                pendingIds,
                                actionLoadingForMemberId,
                                actionError,
                            )
                        }
                    }
                    item {
                        Divider()
                        Text(
                            t.text("teamManagement.markAsInterested", "Als interessiert markieren"),
                            fontWeight = FontWeight.SemiBold,
                        )
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // The Box anchors the dropdown to the button, and the weight lets the
                            // button fill the space the action button leaves free.
                            Box(modifier = Modifier.weight(1f)) {
                                OutlinedButton(
                                    onClick = { teamMenuExpanded = true },
                                    modifier = Modifier.fillMaxWidth(),
                                    enabled = canWrite && !interestSaving,
                                ) {
                                    // Falls back to the prompt text when nothing is selected or
                                    // the selected id is missing from the current teams.
                                    Text(
                                        selectedTeamId?.let { teamNamesById[it] }
                                            ?: t.text("teamManagement.selectTeam", "Mannschaft auswählen"),
                                    )
                                }
                                DropdownMenu(
                                    expanded = teamMenuExpanded,
                                    onDismissRequest = { teamMenuExpanded = false },
                                ) {
                                    // Picking a team only records its id and closes the menu;
                                    // nothing is sent until the action button is pressed.
                                    teams.forEach { team ->
                                        DropdownMenuItem(
                                            onClick = {
                                                selectedTeamId = team.id
                                                teamMenuExpanded = false
                                            },
                                        ) {
                                            Text(team.name)
                                        }
                                    }
                                }
                            }
                            Button(
                                onClick = {
                                    val teamId = selectedTeamId
                                    if (teamId != null) {
                                        scope.launch {
                                            // While this flag is true, both the dropdown button
                                            // and this button are disabled, which blocks a second
                                            // concurrent request.
                                            interestSaving = true
                                            dependencies.teamManagementViewModel.markAsInterested(teamId)
                                            interestSaving = false
                                            selectedTeamId = null
                                            // Bumping the tick after the call lets the list pick
                                            // up member data that changed because of the call.
                                            pendingTick.intValue++
                                        }
                                    }
                                },
                                enabled = canWrite && selectedTeamId != null && !interestSaving,
                            ) {
                                // Shows an ellipsis instead of the label while the request is
                                // running.
                                Text(
                                    if (interestSaving) {
                                        "…"
                                    } else {
                                        t.text("teamManagement.markAsInterested", "Als interessiert markieren")
                                    },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Both a missing teams list and an empty one count as no playing teams.
 */
private fun hasNoPlayingTeams(member: Member): Boolean = member.teams.isNullOrEmpty()

/**
 * Starts the unset request in the given scope and returns its Job. The outcome reaches the UI only
 * through the shared state holders.
 */
private fun unsetInterestOrShowError(
    scope: CoroutineScope,
    dependencies: AppDependencies,
    teamId: Int,
    member: Member,
    actionLoadingForMemberId: MutableState<Int?>,
    actionError: MutableState<String?>,
    pendingTick: MutableIntState,
) = scope.launch {
    val memberId = memberKey(member)
    // Without a member key the request is not sent; the error card shows the raw text "missing".
    if (memberId == null) {
        actionError.value = "missing"
        return@launch
    }
    // The previous error is cleared so the card disappears while the new request runs.
    actionLoadingForMemberId.value = memberId
    actionError.value = null
    // Passes the club teams from the store together with the target team id, and gives a callback
    // that refreshes permissions from the backend.
    val ok =
        dependencies.unsetInterestFromMobileApi.unsetInterestSingle(
            member = member,
            teams = dependencies.clubTeamStore.teams.value,
            teamId = teamId,
            fallbackGroupName = null,
            onPermissionRefresh = { dependencies.authStore.refreshUserPermissionsFromBackend() },
        )
    // The loading marker is cleared whatever the outcome, before success is checked.
    actionLoadingForMemberId.value = null
    // Only the Success outcome counts as done; every other outcome sets the error text "fail" and
    // leaves the tick unchanged.
    if (ok is de.elronex.tt_tagebuch.shared.domain.actions.UnsetInterestFromMobileApi.SingleOutcome.Success) {
        pendingTick.intValue++
    } else {
        actionError.value = "fail"
    }
}

/**
 * Screen states in the order they can occur: LOADING, then ACCESS_DENIED, or ERROR, NO_TEAMS or
 * READY after a fetch.
 */
private enum class TeamPlanningPhase {
    LOADING,
    ACCESS_DENIED,
    ERROR,
    NO_TEAMS,
    READY,
}

/**
 * Decides whether the screen may load and edit. Only a Boolean true counts, so a flag set to
 * false, to another value or left absent does not grant access.
 */
private fun teamPlanningCanWrite(snapshot: StoredAuthSnapshot): Boolean {
    // When no permissions are resolved, or they carry no map, access is granted.
    val perms = snapshot.resolvedPermissions() ?: return true
    val cap = perms.permissionMap ?: return true
    // Any one of these club edit flags is enough; for example a map holding only canEditNames =
    // true grants access.
    val clubOk =
        cap["canEditClub"] == true ||
            cap["canEdit"] == true ||
            cap["canEditBasic"] == true ||
            cap["canEditNames"] == true
    val teamOk = cap["canEditTeam"] == true || cap["canEditGroup"] == true
    // A map such as canEdit = false with no other entries returns false, which leads to the
    // ACCESS_DENIED view.
    return clubOk || teamOk || cap["isAdmin"] == true
}

/**
 * Fixed text used as the title of the action-error card, unlike the other labels, which come from
 * the translation store.
 */
private const val ButtonDismissText = "OK"
