/*
 * Builds the team-planning board for one club season and half-season (Vorrunde "VR" or Rückrunde
 * "RR"). The screen loads the members, the set of members who want to play and the current team
 * assignments. The user can mark members as interested, assign them to teams, edit team drafts and
 * save lineups. TeamPlanningScreen keeps all state in remembered MutableStates plus a snapshot map
 * of TeamDraft per team id, and hands these same holders to planningContent and the action
 * helpers, which change them directly. Data reloads through loadPlanningData whenever the club,
 * season, half or set of team ids changes; saves go per team through persistTeam or for all teams
 * through onSaveClick. When a draft edit would make assigned members ineligible, the drop waits
 * for the conflict dialog; failures show in the error dialog.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamDto
import de.elronex.tt_tagebuch.shared.api.models.Member
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.Checkbox
import androidx.compose.material.DropdownMenu
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.text.font.FontWeight
import de.elronex.tt_tagebuch.shared.api.models.TeamLineupAssignmentItem
import de.elronex.tt_tagebuch.shared.api.models.TeamLineupUpdateBody
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Returns src without the members of teamId who fail eligibility for that team's draft values;
 * entries of other teams pass through untouched. Example: if team 5 holds members 1 and 2 and the
 * draft's age group excludes member 2, the result keeps every other team's entries plus member 1
 * for team 5, then normalizes the list.
 */
internal fun filterAssignmentsForTeamEligibility(
    teamId: Int,
    src: List<PlanningAssignment>,
    teams: List<ClubTeamDto>,
    drafts: Map<Int, TeamDraft>,
    membersById: Map<Int, Member>,
    seasonLabel: String,
): List<PlanningAssignment> {
    // An unknown team id returns the input as is, without normalization.
    val dto = teams.find { it.id == teamId } ?: return src
    // A team without a draft is likewise returned unfiltered and unnormalized.
    val draft = drafts[teamId] ?: return src
    // Team as it would look with the unsaved draft values applied
    val simTeam = dto.copy(
        name = draft.name,
        teamGender = draft.teamGender,
        teamAgeGroup = draft.teamAgeGroup,
        plannedLeagueName = draft.plannedLeagueName.takeIf { it.isNotBlank() },
    )
    // The caller gets the filtered list in the form produced by
    // TeamPlanningLogic.normalizeAssignments, not the raw filter result.
    return TeamPlanningLogic.normalizeAssignments(
        src.filter { a ->
            if (a.teamId != teamId) {
                // Entries for other teams are never checked here.
                true
            } else {
                // An assignment whose member id is not in membersById counts as ineligible and is
                // dropped.
                val m = membersById[a.memberId] ?: return@filter false
                // Eligibility is judged against the draft-based team and the season label, not the
                // saved team.
                TeamPlanningLogic.isEligible(m, simTeam, seasonLabel)
            }
        },
    )
}

/**
 * t(key, fallback) supplies translated text, canWrite gates every editing control, and
 * onTeamsChanged is called after team changes so the caller can reload teams.
 */
@Composable
fun TeamPlanningScreen(
    dependencies: AppDependencies,
    clubId: Int,
    seasonId: Int,
    seasonLabel: String,
    teams: List<ClubTeamDto>,
    canWrite: Boolean,
    onTeamsChanged: () -> Unit,
    onOpenTeamEditor: (Int) -> Unit,
    t: (String, String) -> String,
    modifier: Modifier = Modifier,
) {
    // Needed for the Toast that persistTeam shows on a lineup gap warning.
    val context = LocalContext.current
    // Coroutines started from clicks run in this composition-bound scope, so they are cancelled
    // when the screen leaves; cancellation is never reported as an error.
    val scope = rememberCoroutineScope()
    // The selected half is a load key, so changing it reloads the board through the effect below.
    val lineupHalf = remember {
        mutableStateOf(TeamPlanningLogic.defaultLineupHalf())
    }
    // Full member list; the interested set, pool and lookup map are all derived from it.
    val members = remember { mutableStateOf<List<Member>>(emptyList()) }
    val interestedIds = remember { mutableStateOf<Set<Int>>(emptySet()) }
    // Assignments of members to teams with positions, for all teams of the current half.
    val assignments = remember { mutableStateOf<List<PlanningAssignment>>(emptyList()) }
    // Snapshot map keyed by team id, so writing a draft recomposes the team cards that read it.
    val drafts = remember { mutableStateMapOf<Int, TeamDraft>() }
    // Starts true, so the first composition shows the spinner and disables the half and save
    // buttons.
    val loading = remember { mutableStateOf(true) }
    val searchText = remember { mutableStateOf("") }
    val pendingRemoval = remember { mutableStateOf<Pair<Int, List<PlanningAssignment>>?>(null) }
    // Toggles the rating label next to unassigned members.
    val showDetails = remember { mutableStateOf(false) }
    val showFilter = remember { mutableStateOf(false) }
    // Holds the id of a team whose draft change would drop members; non-null shows the conflict
    // dialog.
    val conflictState = remember { mutableStateOf<Int?>(null) }
    // Non-null shows the error dialog; setting it back to null closes the dialog.
    val errorMessage = remember { mutableStateOf<String?>(null) }

    // Rebuilt only when the members list instance changes.
    val membersById = remember(members.value) { members.value.associateBy { it.id } }

    // Drafts are rebuilt whenever a team's name, gender or age group changes
    val teamsEditKey = teams.joinToString("|") { "${it.id}:${it.name}:${it.teamGender}:${it.teamAgeGroup}" }

    // Every existing draft is overwritten when the key changes, so unsaved edits to any draft are
    // replaced by the team values; a null or blank gender becomes "open" and age group "adult".
    LaunchedEffect(teamsEditKey) {
        teams.forEach { team ->
            drafts[team.id] = TeamDraft(
                name = team.name,
                plannedLeagueName = team.plannedLeagueName ?: "",
                teamGender = team.teamGender?.takeIf { it.isNotBlank() } ?: "open",
                teamAgeGroup = team.teamAgeGroup?.takeIf { it.isNotBlank() } ?: "adult",
            )
        }
        // Drafts of teams that no longer exist are removed, so the map holds exactly the current
        // team ids.
        val teamIds = teams.map { team -> team.id }.toSet()
        drafts.keys.filter { it !in teamIds }
            .forEach { drafts.remove(it) }
    }

    // The team ids are sorted before joining, so a reorder does not reload but adding or removing
    // a team does; teams [3,1] and [1,3] both give the key "1,3".
    LaunchedEffect(clubId, seasonId, lineupHalf.value, teams.map { it.id }.sorted().joinToString(",")) {
        // loadPlanningData receives the state holders and fills members, interest and assignments
        // for the selected half.
        loadPlanningData(
            loading = loading,
            teams = teams,
            dependencies = dependencies,
            clubId = clubId,
            seasonId = seasonId,
            lineupHalf = lineupHalf,
            members = members,
            interestedIds = interestedIds,
            assignments = assignments,
            t = t,
            errorMessage = errorMessage,
        )
    }

    val interested = interestedIds.value
    // Active interested members matching the search, sorted by last then first name ignoring case.
    val activeInterested = remember(members.value, interested, searchText.value) {
        // The query is trimmed and lowercased, so "  Anna M" becomes "anna m" and matches "Anna
        // Müller" as a substring of "first last".
        val q = searchText.value.trim().lowercase()
        members.value
            .filter { it.id in interested && it.active }
            .filter { m ->
                q.isEmpty() || "${m.firstName} ${m.lastName}".lowercase().contains(q)
            }
            .sortedWith(compareBy<Member>({ it.lastName.lowercase() }, { it.firstName.lowercase() }))
    }

    // Ids of members placed in any team of the half.
    val assignedIds = remember(assignments.value) { assignments.value.map { it.memberId }.toSet() }
    // Interested active members not yet in a team; inherits the search filter and sort order.
    val unassigned = remember(activeInterested, assignedIds) {
        activeInterested.filter { it.id !in assignedIds }
    }

    // Candidates for marking interest: active, not interested yet and not test members; a null
    // testMembership counts as non-test because only true is excluded.
    val pool = remember(members.value, interested, searchText.value) {
        val q = searchText.value.trim().lowercase()
        members.value
            .filter { it.active && it.testMembership != true && it.id !in interested }
            .filter { m ->
                q.isEmpty() || "${m.firstName} ${m.lastName}".lowercase().contains(q)
            }
            .sortedWith(compareBy<Member>({ it.lastName.lowercase() }, { it.firstName.lowercase() }))
    }

    // Fills the space given by the caller: subtitle, then the half and save row, then the board or
    // spinner.
    Column(modifier = modifier.fillMaxSize()) {
        Text(
            text = t(
                "teamManagement.planningSubtitle",
                "Spieler dem Pool „Möchte spielen“ zuordnen und auf Mannschaften verteilen.",
            ),
            style = MaterialTheme.typography.caption,
            color = MaterialTheme.colors.onSurface.copy(alpha = 0.78f),
        )
        Spacer(Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = t("common.period", "Halbserie"),
                style = MaterialTheme.typography.body2,
            )
            // One button per half; the selected half's button is disabled, and both are disabled
            // while loading.
            listOf(
                "first_half" to "VR",
                "second_half" to "RR",
            ).forEach { (key, label) ->
                OutlinedButton(
                    onClick = {
                        onHalfSelected(
                            half = key,
                            lineupHalf = lineupHalf,
                        )
                    },
                    enabled = !loading.value && lineupHalf.value != key,
                ) {
                    Text(label, maxLines = 1, softWrap = false)
                }
            }
            // Pushes the save button to the right end of the row.
            Spacer(Modifier.weight(1f))
            // Sends the lineup of every team for the current half in one run, then reloads.
            OutlinedButton(
                onClick = {
                    onSaveClick(
                        scope = scope,
                        dependencies = dependencies,
                        clubId = clubId,
                        seasonId = seasonId,
                        lineupHalf = lineupHalf,
                        loading = loading,
                        members = members,
                        interestedIds = interestedIds,
                        assignments = assignments,
                        t = t,
                        errorMessage = errorMessage,
                        teams = teams,
                    )
                },
                enabled = !loading.value,
            ) {
                Text(
                    text = t("common.save", "Speichern"),
                )
            }
        }

        // While loading, the whole board is replaced by the spinner.
        if (loading.value) {
            CircularProgressIndicator(modifier = Modifier.padding(16.dp))
        } else {
            // weight(1f) lets the list take the remaining height of the Column so it can scroll.
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Arguments are positional and several share a type, such as showFilter and
                // showDetails both being MutableState<Boolean>, so a swapped order would still
                // compile; keep this list in the parameter order of planningContent.
                planningContent(
                    unassigned, teams, t, searchText, canWrite, drafts, seasonLabel, context, membersById,
                    scope, dependencies, seasonId, onTeamsChanged, assignments, members, lineupHalf,
                    errorMessage, clubId, showFilter, showDetails, pendingRemoval, pool, interestedIds,
                    onOpenTeamEditor, conflictState,
                )
            }
        }
    }

    // Copied to a local so the non-null check lets it be used as Int below.
    val conflict = conflictState.value
    if (conflict != null) {
        // Confirming applies the eligibility filter and saves; dismissing only clears the state,
        // and the draft edit already written to drafts stays in place.
        StableAlertDialog(
            onDismissRequest = { dismissConflict(conflictState) },
            title = { conflictTitle(t) },
            text = { conflictText(teams, conflict) },
            confirmButton = {
                conflictConfirmButton(
                    scope = scope,
                    dependencies = dependencies,
                    conflict = conflict,
                    onTeamsChanged = onTeamsChanged,
                    conflictState = conflictState,
                    errorMessage = errorMessage,
                    t = t,
                    teams = teams,
                    drafts = drafts,
                    membersById = membersById,
                    seasonLabel = seasonLabel,
                    assignments = assignments,
                    members = members,
                    context = context,
                    seasonId = seasonId,
                    lineupHalf = lineupHalf,
                )
            },
            dismissButton = {
                conflictDismissButton(
                    conflictState = conflictState,
                    t = t,
                )
            },
        )
    }

    // Shown for any message set by loading, saving, interest marking or team actions.
    val planningError = errorMessage.value
    if (planningError != null) {
        StableAlertDialog(
            onDismissRequest = { dismissError(errorMessage) },
            title = { errorTitle(t) },
            text = { errorText(planningError) },
            confirmButton = {
                errorDismissButton(errorMessage = errorMessage, t = t)
            },
        )
    }
}

// Saves the lineup of one team in the background; failures other than cancellation end up in the info state.
internal fun persistTeam(
    teams: List<ClubTeamDto>,
    drafts: SnapshotStateMap<Int, TeamDraft>,
    scope: CoroutineScope,
    membersState: MutableState<List<Member>>,
    ctx: android.content.Context,
    onTeamsReloaded: () -> Unit,
    t: (String, String) -> String,
    deps: AppDependencies,
    seasonId: Int,
    teamLineupHalfSel: MutableState<String>,
    assignments: MutableState<List<PlanningAssignment>>,
    info: MutableState<String?>,
    teamId: Int,
    list: List<PlanningAssignment>,
    onDone: () -> Unit = {},
) {
    // A missing team or draft returns without launching anything, so nothing is saved and onDone
    // is not called.
    val dto = teams.find { it.id == teamId } ?: return
    val draft = drafts[teamId] ?: return
    scope.launch {
        // The lookup is built from the members list at the moment the coroutine starts.
        val byId = membersState.value.associateBy { it.id }
        runCatching {
            // The list's order decides lineup positions.
            val ordered = list
            // Picks the members of teamId from the list, resolved through byId.
            val lineup = TeamPlanningLogic.teamLineupMembers(ordered, teamId, byId)
            // A null result means the gap check passed; otherwise the lambda builds the warning
            // text from the two members it names.
            val gapCheck = TeamPlanningLogic.lineupGapOk(lineup) { a, b ->
                t("mobile.lineupGapWarn", "QTTR-Abstand >30: $a über $b")
            }
            // A gap warning aborts the save: only the Toast appears, nothing is sent, assignments
            // stay unchanged and onDone is skipped.
            if (gapCheck != null) {
                Toast.makeText(ctx, gapCheck, Toast.LENGTH_LONG).show()
                return@launch
            }
            // Positions are 1-based in lineup order: lineup [A, B, C] becomes (A,1), (B,2), (C,3).
            val asg = lineup.mapIndexed { i, m -> TeamLineupAssignmentItem(m.id, i + 1) }
            // The repository call runs on the IO dispatcher, off the main thread.
            withContext(Dispatchers.IO) {
                persistTeamData(deps, teamId, draft, dto, seasonId, asg, teamLineupHalfSel)
            }
            // Local assignments are replaced only after the save succeeds, with the normalized
            // form of the whole list given, which includes other teams' entries.
            assignments.value = TeamPlanningLogic.normalizeAssignments(ordered)
            // Both callbacks run only on success; any exception skips them.
            onTeamsReloaded()
            onDone()
        }.onFailure { e ->
            if (e !is CancellationException) {
                // A failure without a message falls back to a generic save error text.
                info.value = e.message ?: t("mobile.teamSaveError", "Speichern fehlgeschlagen")
            }
        }
    }
}

/**
 * Only sets the half; the reload follows from the load effect's key.
 */
private fun onHalfSelected(half: String, lineupHalf: MutableState<String>) {
    lineupHalf.value = half
}

/**
 * Saves the lineup of every team of the half, then reloads the board.
 */
private fun onSaveClick(
    scope: CoroutineScope,
    dependencies: AppDependencies,
    clubId: Int,
    seasonId: Int,
    lineupHalf: MutableState<String>,
    loading: MutableState<Boolean>,
    members: MutableState<List<Member>>,
    interestedIds: MutableState<Set<Int>>,
    assignments: MutableState<List<PlanningAssignment>>,
    t: (String, String) -> String,
    errorMessage: MutableState<String?>,
    teams: List<ClubTeamDto>,
) {
    // The half is captured before launching, so switching halves during the save does not change
    // which half is written.
    val half = lineupHalf.value
    // Set synchronously, so the buttons disable and the spinner shows before the coroutine starts.
    loading.value = true
    scope.launch {
        // The assignments are read once when the coroutine starts; later edits are not part of
        // this save.
        val current = assignments.value
        // The first failing team stops the loop; teams before it are already saved and later ones
        // are not.
        val err = runCatching {
            withContext(Dispatchers.IO) {
                // Every team gets a call, including a team with no assignments, which is sent an
                // empty lineup. Positions are renumbered 1..n after sorting, so stored positions
                // 2, 5, 9 are sent as 1, 2, 3.
                teams.forEach { team ->
                    val items = current.filter { it.teamId == team.id }
                        .sortedBy { it.position }
                        .mapIndexed { i, a -> TeamLineupAssignmentItem(a.memberId, i + 1) }
                    dependencies.clubTeamsApi.updateLineup(team.id, TeamLineupUpdateBody(items, half))
                }
            }
        }.exceptionOrNull()
        // Cancellation is not reported; other failures show their message or the generic save
        // text.
        if (err != null && err !is CancellationException) {
            errorMessage.value = err.message ?: t("mobile.teamSaveError", "Speichern fehlgeschlagen")
        }
        // The reload runs after failures too, so the board shows what the server holds afterwards.
        loadPlanningData(
            loading, teams, dependencies, clubId, seasonId, lineupHalf, members, interestedIds, assignments, t, errorMessage,
        )
    }
}

/**
 * Board content: search, the pool of members who want to play (with marking interest), the
 * unassigned interested members, and one card per team.
 */
private fun LazyListScope.planningContent(
    unassigned: List<Member>,
    teams: List<ClubTeamDto>,
    t: (String, String) -> String,
    searchText: MutableState<String>,
    canWrite: Boolean,
    drafts: SnapshotStateMap<Int, TeamDraft>,
    seasonLabel: String,
    context: Context,
    membersById: Map<Int, Member>,
    scope: CoroutineScope,
    dependencies: AppDependencies,
    seasonId: Int,
    onTeamsChanged: () -> Unit,
    assignments: MutableState<List<PlanningAssignment>>,
    members: MutableState<List<Member>>,
    lineupHalf: MutableState<String>,
    errorMessage: MutableState<String?>,
    clubId: Int,
    showFilter: MutableState<Boolean>,
    showDetails: MutableState<Boolean>,
    pendingRemoval: MutableState<Pair<Int, List<PlanningAssignment>>?>,
    pool: List<Member>,
    interestedIds: MutableState<Set<Int>>,
    onOpenTeamEditor: (Int) -> Unit,
    conflictState: MutableState<Int?>,
) {
    // The search text filters the pool, the interested list and the unassigned list computed in
    // the screen.
    item(key = "search") {
        OutlinedTextField(
            value = searchText.value,
            onValueChange = { searchText.value = it },
            label = { Text(t("teamManagement.searchMembers", "Mitglieder suchen")) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
    }
    item(key = "pool") {
        Card(modifier = Modifier.fillMaxWidth(), elevation = 1.dp) {
            Column(modifier = Modifier.padding(10.dp)) {
                Text(t("teamManagement.playersWantToPlay", "Möchte spielen"), fontWeight = FontWeight.SemiBold)
                Text(
                    t("teamManagement.playersPoolSubtitle", "Mitglieder, die in dieser Halbserie spielen möchten."),
                    style = MaterialTheme.typography.caption,
                )
                // Interest marking is only offered with write access.
                if (canWrite) {
                    // This state lives in the lazy item, so the selection is lost when the card
                    // scrolls out of the list.
                    val selectedMember = remember { mutableStateOf<Int?>(null) }
                    val memberMenuOpen = remember { mutableStateOf(false) }
                    // True while the interest request runs; it keeps the button disabled against
                    // double submits.
                    val markingInterest = remember { mutableStateOf(false) }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        Box {
                            OutlinedButton(onClick = { memberMenuOpen.value = true }) {
                                selectedMemberLabel(t, selectedMember, membersById)
                            }
                            DropdownMenu(expanded = memberMenuOpen.value, onDismissRequest = { memberMenuOpen.value = false }) {
                                // The menu lists only pool members, who are not yet interested.
                                planningMemberMenuItems(pool, selectedMember, memberMenuOpen)
                            }
                        }
                        // Enabled only with a member chosen and no request in flight.
                        Button(
                            enabled = selectedMember.value != null && !markingInterest.value,
                            onClick = {
                                scope.markInterestedAction(
                                    selectedMember, markingInterest, dependencies, clubId, seasonId, lineupHalf, interestedIds, errorMessage,
                                )
                            },
                        ) { interestButtonLabel(markingInterest, t) }
                    }
                }
                // The checkbox drives showDetails, which adds the rating label to unassigned rows.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = showDetails.value, onCheckedChange = { showDetails.value = it })
                    Text(t("teamManagement.qttr", "QTTR"), style = MaterialTheme.typography.caption)
                }
            }
        }
    }
    // The count in the header reflects the search filter, not all unassigned members.
    item(key = "unassigned-header") {
        Text(
            t("teamManagement.noAssignment", "Nicht zugeordnet") + " (${unassigned.size})",
            fontWeight = FontWeight.SemiBold,
        )
        if (unassigned.isEmpty()) {
            Text(t("teamManagement.allMembersAssigned", "Alle zugeordnet."), style = MaterialTheme.typography.caption)
        }
    }
    // Keys use the "u-" prefix and team cards use "t-", keeping them distinct from each other and
    // the fixed item keys, as LazyColumn requires unique keys.
    items(unassigned, key = { "u-${it.id}" }) { member ->
        val addMenu = remember { mutableStateOf(false) }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The rating label is added only while the QTTR box is checked.
            Text(
                "${member.firstName} ${member.lastName}" +
                    if (showDetails.value) " · ${TeamEditorLineupLogic.lineupRatingLabel(member)}" else "",
                modifier = Modifier.weight(1f),
            )
            if (canWrite) {
                Box {
                    OutlinedButton(onClick = { addMenu.value = true }) { TeamPlanningAssignLabel(t) }
                    DropdownMenu(expanded = addMenu.value, onDismissRequest = { addMenu.value = false }) {
                        // The menu offers the teams this member can be assigned to and performs
                        // the assignment.
                        TeamPlanningDropdownMenuContent(
                            teams, drafts, member, seasonLabel, addMenu, context, t, membersById, scope, dependencies,
                            seasonId, onTeamsChanged, assignments, members, lineupHalf, errorMessage,
                        )
                    }
                }
            }
        }
    }
    // Header row for the team cards, including team creation controls when writing is allowed.
    item(key = "teams-header") {
        planningTeamItem(t, canWrite, scope, teams, dependencies, clubId, seasonId, onTeamsChanged, errorMessage)
    }
    items(teams, key = { "t-${it.id}" }) { team ->
        val confirmDelete = remember { mutableStateOf(false) }
        // Fallback when drafts has no entry yet, for example before the draft effect has run;
        // unlike that effect, only null values get defaults here, so a blank gender stays blank.
        val draft = drafts[team.id] ?: TeamDraft(
            name = team.name,
            plannedLeagueName = team.plannedLeagueName.orEmpty(),
            teamGender = team.teamGender ?: "open",
            teamAgeGroup = team.teamAgeGroup ?: "adult",
        )
        // Team as the current draft would make it, used below to offer only eligible unassigned
        // members.
        val simTeam = team.copy(name = draft.name, teamGender = draft.teamGender, teamAgeGroup = draft.teamAgeGroup)
        // The draft is written first, so the eligibility filter reads the new values from drafts;
        // if the team held 4 members and only 3 stay eligible, conflictState becomes this team's
        // id.
        val onDraftChange: (TeamDraft) -> Unit = { nd ->
            DraftUpdater(drafts, team.id)(nd)
            // A change that makes assigned members ineligible asks before they are dropped.
            val before = assignments.value.count { it.teamId == team.id }
            val after = filterAssignmentsForTeamEligibility(
                team.id, assignments.value, teams, drafts, membersById, seasonLabel,
            ).count { it.teamId == team.id }
            if (after < before) conflictState.value = team.id
        }
        Card(modifier = Modifier.fillMaxWidth(), elevation = 1.dp) {
            Column(modifier = Modifier.padding(10.dp)) {
                // The age group and gender pickers appear only with write access; both route
                // through onDraftChange.
                if (canWrite) {
                    val ageMenu = remember { mutableStateOf(false) }
                    val genderMenu = remember { mutableStateOf(false) }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Box {
                            OutlinedButton(onClick = { ageMenu.value = true }) { TeamAgeLabel(t, draft) }
                            DropdownMenu(expanded = ageMenu.value, onDismissRequest = { ageMenu.value = false }) {
                                TeamAgeDropdownItems(onDraftChange, draft, {}, ageMenu)
                            }
                        }
                        Box {
                            OutlinedButton(onClick = { genderMenu.value = true }) { GenderLabel(t, draft) }
                            DropdownMenu(expanded = genderMenu.value, onDismissRequest = { genderMenu.value = false }) {
                                GenderDropdownItems(onDraftChange, draft, {}, genderMenu)
                            }
                        }
                    }
                }
                // The block receives callbacks for saving, reordering, removing and editing, plus
                // as add candidates the unassigned members eligible for the draft team.
                CardTeamPlanningBlock(
                    dto = team,
                    draft = draft,
                    onDraftChange = onDraftChange,
                    assignments = assignments.value,
                    membersById = membersById,
                    canWrite = canWrite,
                    t = t,
                    onPersistLineup = PersistTeamCallback(
                        team.id, teams, drafts, scope, members, context, onTeamsChanged, t, dependencies, seasonId,
                        lineupHalf, assignments, errorMessage,
                    ),
                    onSaveTeamMeta = {
                        persistTeam(
                            teams, drafts, scope, members, context, onTeamsChanged, t, dependencies, seasonId, lineupHalf,
                            assignments, errorMessage, team.id, assignments.value,
                        )
                    },
                    onMoveInTeam = MoveWithinTeamAction(
                        team.id, assignments, teams, drafts, scope, members, context, onTeamsChanged, t, dependencies,
                        seasonId, lineupHalf, errorMessage,
                    ),
                    onRemoveMember = RemoveFromTeamAction(
                        team.id, assignments, teams, drafts, scope, members, context, onTeamsChanged, t, dependencies,
                        seasonId, lineupHalf, errorMessage,
                    ),
                    onOpenEditor = { onOpenTeamEditor(team.id) },
                    onDeleteRequest = { confirmDelete.value = true },
                    poolAddCandidates = unassigned.filter { TeamPlanningLogic.isEligible(it, simTeam, seasonLabel) },
                )
            }
        }
        // The dialog closes before the delete runs, so it cannot be confirmed twice.
        if (confirmDelete.value) {
            StableAlertDialog(
                onDismissRequest = { confirmDelete.value = false },
                title = { Text(t("mobile.teamDeleteTitle", "Mannschaft löschen?")) },
                text = { Text(team.name) },
                confirmButton = {
                    TextButton(onClick = {
                        confirmDelete.value = false
                        scope.launch { DeleteTeamAction(onTeamsChanged, dependencies, team.id, errorMessage)() }
                    }) { Text(t("common.delete", "Löschen")) }
                },
                dismissButton = {
                    TextButton(onClick = { confirmDelete.value = false }) { Text(t("common.cancel", "Abbrechen")) }
                },
            )
        }
    }
}

/**
 * Closing the dialog leaves the draft edit applied and the assignments unchanged.
 */
private fun dismissConflict(conflictState: MutableState<Int?>) {
    conflictState.value = null
}

@Composable
private fun conflictTitle(t: (String, String) -> String) {
    Text(t("mobile.teamPlanningConflictTitle", "Mitglieder passen nicht mehr"))
}

@Composable
private fun conflictText(teams: List<ClubTeamDto>, conflict: Int) {
    // A team id missing from teams gives an empty name in the message.
    val name = teams.find { it.id == conflict }?.name.orEmpty()
    Text("Nach der Änderung passen Mitglieder nicht mehr zu „$name“. Sie werden aus der Aufstellung entfernt.")
}

@Composable
private fun conflictConfirmButton(
    scope: CoroutineScope,
    dependencies: AppDependencies,
    conflict: Int,
    onTeamsChanged: () -> Unit,
    conflictState: MutableState<Int?>,
    errorMessage: MutableState<String?>,
    t: (String, String) -> String,
    teams: List<ClubTeamDto>,
    drafts: SnapshotStateMap<Int, TeamDraft>,
    membersById: Map<Int, Member>,
    seasonLabel: String,
    assignments: MutableState<List<PlanningAssignment>>,
    members: MutableState<List<Member>>,
    context: Context,
    seasonId: Int,
    lineupHalf: MutableState<String>,
) {
    // The conflict is cleared first, then the team's ineligible members are filtered out and the
    // result saved.
    TextButton(onClick = {
        conflictState.value = null
        TeamEligibilityPersistAction(
            conflict, teams, drafts, membersById, seasonLabel, assignments, scope, members, context, onTeamsChanged, t,
            dependencies, seasonId, lineupHalf, errorMessage,
        )()
    }) { Text(t("common.confirm", "Übernehmen")) }
}

@Composable
private fun conflictDismissButton(conflictState: MutableState<Int?>, t: (String, String) -> String) {
    // Cancels only the removal; the draft keeps the edited values.
    TextButton(onClick = { conflictState.value = null }) { Text(t("common.cancel", "Abbrechen")) }
}

/**
 * Clearing the message closes the error dialog.
 */
private fun dismissError(errorMessage: MutableState<String?>) {
    errorMessage.value = null
}

@Composable
private fun errorTitle(t: (String, String) -> String) {
    // Dialog title for any error message.
    Text(t("common.error", "Fehler"))
}

@Composable
private fun errorText(message: String) {
    // Shows the message as set, either from an exception or a translated fallback.
    Text(message)
}

@Composable
private fun errorDismissButton(errorMessage: MutableState<String?>, t: (String, String) -> String) {
    // The OK button clears the message, which closes the dialog like dismissing it.
    TextButton(onClick = { errorMessage.value = null }) { Text(t("common.ok", "OK")) }
}
