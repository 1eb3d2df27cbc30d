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

/**
 * Drops this team's assignments whose member would not be eligible once the unsaved draft is
 * applied. Other teams' assignments are kept as they are. Without both a team and a draft, the
 * list comes back unchanged and unnormalized.
 */
private fun filterAssignmentsForTeamEligibility(
    teamId: Int,
    src: List<PlanningAssignment>,
    teams: List<ClubTeamDto>,
    drafts: Map<Int, TeamDraft>,
    membersById: Map<Int, Member>,
    seasonLabel: String,
): List<PlanningAssignment> {
    val dto = teams.find { it.id == teamId } ?: return src
    val draft = drafts[teamId] ?: return src
    // Team as it would look with the unsaved draft values applied
    val simTeam = dto.copy(
        name = draft.name,
        teamGender = draft.teamGender,
        teamAgeGroup = draft.teamAgeGroup,
        plannedLeagueName = draft.plannedLeagueName.takeIf { it.isNotBlank() },
    )
    return TeamPlanningLogic.normalizeAssignments(
        src.filter { a ->
            if (a.teamId != teamId) {
                true
            } else {
                // A member missing from membersById, for example before members have loaded, is
                // dropped rather than kept.
                val m = membersById[a.memberId] ?: return@filter false
                TeamPlanningLogic.isEligible(m, simTeam, seasonLabel)
            }
        },
    )
}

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
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val lineupHalf = remember {
        mutableStateOf(TeamPlanningLogic.defaultLineupHalf())
    }
    val members = remember { mutableStateOf<List<Member>>(emptyList()) }
    val interestedIds = remember { mutableStateOf<Set<Int>>(emptySet()) }
    val assignments = remember { mutableStateOf<List<PlanningAssignment>>(emptyList()) }
    val drafts = remember { mutableStateMapOf<Int, TeamDraft>() }
    val loading = remember { mutableStateOf(true) }
    val searchText = remember { mutableStateOf("") }
    val pendingRemoval = remember { mutableStateOf<Pair<Int, List<PlanningAssignment>>?>(null) }
    val showDetails = remember { mutableStateOf(false) }
    val showFilter = remember { mutableStateOf(false) }
    val conflictState = remember { mutableStateOf<Int?>(null) }
    val errorMessage = remember { mutableStateOf<String?>(null) }

    val membersById = remember(members.value) { members.value.associateBy { it.id } }

    // Drafts are rebuilt whenever a team's name, gender or age group changes
    val teamsEditKey = teams.joinToString("|") { "${it.id}:${it.name}:${it.teamGender}:${it.teamAgeGroup}" }

    // Overwrites every draft whenever the key changes, so unsaved edits on any team are lost.
    // League name is not in the key, so a league change alone keeps the drafts.
    LaunchedEffect(teamsEditKey) {
        teams.forEach { team ->
            drafts[team.id] = TeamDraft(
                name = team.name,
                plannedLeagueName = team.plannedLeagueName ?: "",
                teamGender = team.teamGender?.takeIf { it.isNotBlank() } ?: "open",
                teamAgeGroup = team.teamAgeGroup?.takeIf { it.isNotBlank() } ?: "adult",
            )
        }
        // Drafts of teams that are no longer listed are removed, so none linger for deleted teams.
        val teamIds = teams.map { team -> team.id }.toSet()
        drafts.keys.filter { it !in teamIds }
            .forEach { drafts.remove(it) }
    }

    // Team ids are sorted so a reordered list does not trigger a reload. A rename keeps the same
    // key and does not reload. Switching the half does reload.
    LaunchedEffect(clubId, seasonId, lineupHalf.value, teams.map { it.id }.sorted().joinToString(",")) {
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
    val activeInterested = remember(members.value, interested, searchText.value) {
        // Search matches a case-insensitive substring of "first last". For example, "n mül"
        // matches Jan Müller.
        val q = searchText.value.trim().lowercase()
        members.value
            .filter { it.id in interested && it.active }
            .filter { m ->
                q.isEmpty() || "${m.firstName} ${m.lastName}".lowercase().contains(q)
            }
            .sortedWith(compareBy<Member>({ it.lastName.lowercase() }, { it.firstName.lowercase() }))
    }

    val assignedIds = remember(assignments.value) { assignments.value.map { it.memberId }.toSet() }
    // Active interested members with no assignment to any team, already narrowed by the search.
    val unassigned = remember(activeInterested, assignedIds) {
        activeInterested.filter { it.id !in assignedIds }
    }

    val pool = remember(members.value, interested, searchText.value) {
        val q = searchText.value.trim().lowercase()
        members.value
            .filter { it.active && it.testMembership != true && it.id !in interested }
            .filter { m ->
                q.isEmpty() || "${m.firstName} ${m.lastName}".lowercase().contains(q)
            }
            .sortedWith(compareBy<Member>({ it.lastName.lowercase() }, { it.firstName.lowercase() }))
    }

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
            Spacer(Modifier.weight(1f))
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
                    text = t("common.saved", "Gespeichert").replace(Regex("^✓\\s*"), ""),
                )
            }
        }

        // While loading, the list is replaced by the spinner, so no edits can happen mid-load.
        if (loading.value) {
            CircularProgressIndicator(modifier = Modifier.padding(16.dp))
        } else {
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                planningContent(
                    unassigned, teams, t, searchText, canWrite, drafts, seasonLabel, context, membersById,
                    scope, dependencies, seasonId, onTeamsChanged, assignments, members, lineupHalf,
                    errorMessage, clubId, showFilter, showDetails, pendingRemoval, pool, interestedIds,
                    onOpenTeamEditor, conflictState,
                )
            }
        }
    }

    // Read into a local so the dialog keeps a non-null value while recomposing.
    val conflict = conflictState.value
    if (conflict != null) {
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

    // Any error from loading, saving or conflict handling is shown here until it is dismissed.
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
