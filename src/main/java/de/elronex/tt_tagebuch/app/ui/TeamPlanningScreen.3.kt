/*
 * Helpers for the team planning screen: saving one team's lineup after a QTTR gap check, switching
 * the selected half, starting a statistics refresh, and filling the planning list. These helpers
 * keep no state of their own. They read and write MutableState and SnapshotStateMap values owned
 * by the caller, so each write triggers recomposition of the screens that read them. Network work
 * runs in the caller's CoroutineScope.
 */
package de.elronex.tt_tagebuch.app.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamDto
import de.elronex.tt_tagebuch.shared.api.models.Member
import de.elronex.tt_tagebuch.shared.api.models.TeamLineupAssignmentItem
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Saves the lineup of one team in the background; failures other than cancellation end up in the info state.
private fun persistTeam(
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
    // If the team is missing from teams or has no draft, nothing is launched and onDone is never
    // called.
    val dto = teams.find { it.id == teamId } ?: return
    val draft = drafts[teamId] ?: return
    scope.launch {
        // The member lookup is built from membersState as it stands when the coroutine starts, not
        // when persistTeam is called.
        val byId = membersState.value.associateBy { it.id }
        runCatching {
            val ordered = list
            val lineup = TeamPlanningLogic.teamLineupMembers(ordered, teamId, byId)
            // A non-null result is the warning text to show. The lambda fills the translated
            // message with the two values the check passes in.
            val gapCheck = TeamPlanningLogic.lineupGapOk(lineup) { a, b ->
                t("mobile.lineupGapWarn", "QTTR-Abstand >30: $a über $b")
            }
            if (gapCheck != null) {
                Toast.makeText(ctx, gapCheck, Toast.LENGTH_LONG).show()
                // Leaving the coroutine here skips the save, the assignments update and both
                // callbacks. The draft is left untouched so the user can change the lineup.
                return@launch
            }
            // Positions are 1-based in lineup order, so the first member gets position 1 and the
            // third gets 3.
            val asg = lineup.mapIndexed { i, m -> TeamLineupAssignmentItem(m.id, i + 1) }
            // Only the save call runs on the IO dispatcher. The state writes after it run back on
            // the scope's dispatcher.
            withContext(Dispatchers.IO) {
                persistTeamLineup(deps, teamId, draft, dto, seasonId, asg, teamLineupHalfSel)
            }
            // Local assignments change only after the save returns without throwing. A failed save
            // therefore leaves the previous planning visible.
            assignments.value = TeamPlanningLogic.normalizeAssignments(ordered)
            onTeamsReloaded()
            onDone()
        }.onFailure { e ->
            if (e !is CancellationException) {
                // A failure without a message sets info to null.
                info.value = e.message
            }
        }
    }
}

private fun onHalfSelected(half: String, halfState: MutableState<String>) {
    halfState.value = half
}

@Composable
private fun RowScope.HalfButtonLabel(half: String) {
    Text(half)
}

private fun onRefreshStatsClick(
    scope: CoroutineScope,
    membersState: MutableState<List<Member>>,
    teams: List<ClubTeamDto>,
    deps: AppDependencies,
    clubId: Int,
    seasonId: Int,
    resultsHalf: MutableState<String>,
    teamStats: MutableState<Map<Int, TeamStatsReport?>>,
    statsLoadError: MutableState<Map<Int, String?>>,
    statsInfo: MutableState<String?>,
    t: (String, String) -> String,
    resultsLoading: MutableState<Boolean>,
) {
    // Launching in scope ties the refresh to the scope's lifetime and lets the click handler
    // return at once. Loading flags, results and errors are all written by refreshTeamStats.
    scope.launch {
        refreshTeamStats(
            membersState = membersState,
            teams = teams,
            deps = deps,
            clubId = clubId,
            seasonId = seasonId,
            resultsHalf = resultsHalf,
            teamStats = teamStats,
            statsLoadError = statsLoadError,
            statsInfo = statsInfo,
            t = t,
            resultsLoading = resultsLoading
        )
    }
}

@Composable
private fun RowScope.RefreshStatsLabel(t: (String, String) -> String) {
    Text(t("teamManagement.refreshStats", "Aktualisieren"))
}

// Content of the planning list: members, statistics, and one card per team.
private fun LazyListScope.teamPlanningList(
    members: List<Member>,
    teams: List<ClubTeamDto>,
    t: (String, String) -> String,
    headerMembersState: MutableState<List<Member>>,
    canEdit: Boolean,
    drafts: SnapshotStateMap<Int, TeamDraft>,
    lineupHalf: String,
    context: Context,
    membersById: Map<Int, Member>,
    scope: CoroutineScope,
    deps: AppDependencies,
    seasonId: Int,
    onTeamsChanged: () -> Unit,
    membersState: MutableState<List<Member>>,
    lineupHalfState: MutableState<String>,
    assignmentsState: MutableState<List<PlanningAssignment>>,
    infoState: MutableState<String?>,
    clubId: Int,
    resultsHalfState: MutableState<String>,
    resultsLoadingState: MutableState<Boolean>,
    teamStatsState: MutableState<Map<Int, TeamStatsReport?>>,
    halves: List<String>,
    statsLoadErrorState: MutableState<Map<Int, String?>>,
    onEditTeam: (ClubTeamDto) -> Unit,
    expandedTeamState: MutableState<Int?>,
) {
    // Items appear in this order: members header, member rows, statistics, teams header, team
    // cards.
    item {
        MembersHeader(t, members, headerMembersState)
    }
    // Compose uses memberKey to keep each row's state across reorders. Keys must be unique within
    // the list, or the lazy list throws.
    items(members, key = { memberKey(it) }) { member ->
        MemberAssignmentRow(
            member, canEdit, t, teams, drafts, lineupHalf, context, membersById, scope, deps, seasonId,
            onTeamsChanged, membersState, lineupHalfState, assignmentsState, infoState
        )
    }
    // The statistics section gets assignmentsState and infoState too, so it can read or update the
    // same planning and messages as the rows above it.
    item {
        StatsSection(
            t, scope, deps, clubId, seasonId, canEdit, resultsHalfState, resultsLoadingState, teamStatsState,
            membersById, halves, assignmentsState, statsLoadErrorState, infoState
        )
    }
    item {
        TeamsHeader(t, canEdit, scope, teams, deps, clubId, seasonId, onTeamsChanged, infoState)
    }
    // teamKey plays the same role for the cards as memberKey does for the rows. The expanded card
    // is tracked in expandedTeamState, which all cards share.
    items(teams, key = { teamKey(it) }) { team ->
        TeamCard(
            team, drafts, membersById, canEdit, t, teams, scope, context, deps, seasonId, onTeamsChanged,
            lineupHalf, onEditTeam, members, membersState, lineupHalfState, assignmentsState, infoState,
            expandedTeamState
        )
    }
}
