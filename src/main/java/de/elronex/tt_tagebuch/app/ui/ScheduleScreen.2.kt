/*
 * Builds the schedule screen's lazy list from the current ScheduleState: a header, optional
 * friendly and team panels, an actions row, a league table, a notice, then an empty state or one
 * card per match. Items appear in the order of the list.item calls, and each condition reads
 * state.value once, when the builder runs. The file also holds the player-dialog member loader and
 * small accessors that return the current team and player id selections.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.Member
import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchDto
import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchScope
import de.elronex.tt_tagebuch.shared.api.models.ScheduleViewMode
import de.elronex.tt_tagebuch.shared.api.models.UserClubPermissions
import kotlinx.coroutines.CoroutineScope
import java.util.Locale

// Loads the members offered in the player dialog for a match: shared friendlies ask for
// the members of our side, other friendlies for the friendly members, league matches use
// the club's member list. Only active members are kept, sorted by full name.
private suspend fun loadPlayerDialogMembersFor(
    clubId: Int,
    dependencies: AppDependencies,
    playerDialogMembers: MutableState<List<Member>>,
    match: ScheduleMatchDto,
) {
    val members: List<Member> = if (match.isFriendly && match.isSharedFriendly) {
        // Any club id other than the home club's, including one on neither side, yields "guest".
        val side = if (match.homeClubId == clubId) "home" else "guest"
        dependencies.matchesApi.listSharedFriendlyMembers(clubId, match.id, side)
    } else if (match.isFriendly) {
        dependencies.matchesApi.listFriendlyMembers(clubId)
    } else {
        // This is awaited first because the members are then read from the manager's shared state
        // rather than from a return value.
        dependencies.membersManager.loadMembers(clubId)
        dependencies.membersManager.state.value.members
    }
    // An empty or all-inactive list leaves the dialog with no members.
    playerDialogMembers.value = members
        .filter { it.active }
        .sortedBy { (it.firstName + " " + it.lastName).lowercase(Locale.ROOT) }
}

internal fun selectedHomeTeamIds(state: MutableState<List<Int>>): List<Int> = state.value

internal fun selectedAwayTeamIds(state: MutableState<List<Int>>): List<Int> = state.value

internal fun matchDialogMyPlayers(state: MutableState<List<Int>>): List<Int> = state.value

fun scheduleListContent(
    list: LazyListScope,
    matches: List<ScheduleMatchDto>,
    showSyncBar: Boolean,
    scope: CoroutineScope,
    dependencies: AppDependencies,
    clubId: Int,
    clubName: String,
    state: State<ScheduleState>,
    scopeMenuExpanded: MutableState<Boolean>,
    otherTeamMenuExpanded: MutableState<Boolean>,
    permissions: UserClubPermissions,
    playerDialogMatch: MutableState<ScheduleMatchDto?>,
    rowState: State<*>,
    selectedMatch: MutableState<*>,
) {
    list.item {
        scheduleHeaderItem(showSyncBar, scope, dependencies, clubId, clubName)
    }
    // The friendly panel shows in every view mode except Friendly.
    if (state.value.viewMode != ScheduleViewMode.Friendly) {
        list.item {
            friendlyPanelItem(scopeMenuExpanded, state, clubName, scope, dependencies, clubId)
        }
    }
    if (state.value.viewMode == ScheduleViewMode.Team &&
        state.value.selectedTeam != null
    ) {
        list.item {
            teamPanelItem(clubName, dependencies, state)
        }
        // The other-scope picker needs all three: Team mode, a selected team and the Other scope.
        if (state.value.matchScope == ScheduleMatchScope.Other) {
            list.item {
                otherScopeItem(otherTeamMenuExpanded, state, clubName, dependencies)
            }
        }
    }
    list.item {
        actionsItem(scope, dependencies, clubId, permissions, clubName, state, playerDialogMatch)
    }
    // Example: in Team mode with a selected team, the Other scope, a non-empty table and 3
    // matches, the list has 10 items.
    if (state.value.viewMode == ScheduleViewMode.Team &&
        state.value.leagueTable.isNotEmpty()
    ) {
        list.item {
            leagueTableItem(clubName, state)
        }
    }
    list.item {
        noticeItem(clubName)
    }
    // While loading with no matches, the else branch runs on an empty list, so no row renders.
    if (matches.isEmpty() && !state.value.isLoading) {
        list.item {
            emptyStateItem(clubName)
        }
    } else {
        // matchKey values must be unique in the list, or the lazy list rejects the duplicate keys.
        list.items(matches, key = { matchKey(it) }) { match ->
            MatchRowCard(match, rowState, clubId, state, selectedMatch)
        }
    }
}
