package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamDto
import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Schedule screen: the team selector label, the team dropdown entries and the match scope chips.
@Composable
private fun RowScope.teamLabel(stateProvider: androidx.compose.runtime.State<ScheduleState>, language: String) {
    // With a selected team this shows "Name (League)", or just the name when the league is null or
    // blank. With no team it shows the translated prompt.
    val selected = stateProvider.value.selectedTeam
    Text(
        selected?.let { team ->
            val league = team.league?.name?.takeIf(String::isNotBlank)
            val base = team.name
            if (league == null) base else "$base ($league)"
        } ?: tr(language, "schedule.selectTeam", "Mannschaft wählen"),
        maxLines = 2,
    )
}

@Composable
private fun androidx.compose.foundation.layout.ColumnScope.dropdownTeams(
    stateProvider: androidx.compose.runtime.State<ScheduleState>,
    scope: CoroutineScope,
    dependencies: AppDependencies,
    teamSelectionPermit: Int,
    expanded: MutableState<Boolean>,
) {
    // One menu entry per team; choosing one closes the menu and switches the team.
    stateProvider.value.teams.forEach { team ->
        val onSelect = remember<() -> Unit>(
            scope,
            dependencies,
            teamSelectionPermit,
            team
        ) { { selectTeam(scope, expanded, dependencies, teamSelectionPermit, team) } }
        // The click lambda is remembered per team and keyed on scope, dependencies and permit, so
        // a new permit value yields a new callback instead of reusing one that holds the old
        // value.
        DropdownMenuItem(onClick = onSelect) { teamItemLabel(team) }
    }
}

private fun selectTeam(
    scope: CoroutineScope,
    expanded: MutableState<Boolean>,
    dependencies: AppDependencies,
    teamSelectionPermit: Int,
    team: ClubTeamDto,
) {
    // The menu closes right away, before the launched selection runs, so it never waits on the
    // selection or depends on its outcome.
    expanded.value = false
    // The selection runs in `scope`, so cancelling that scope also cancels a selection still in
    // progress. `teamSelectionPermit` is passed on unchanged.
    scope.launch { dependencies.scheduleManager.selectTeam(teamSelectionPermit, team) }
}

@Composable
private fun RowScope.teamItemLabel(team: ClubTeamDto) {
    // Uses the same name/league format as `teamLabel`; change both together.
    val league = team.league?.name?.takeIf(String::isNotBlank)
    Text(if (league == null) team.name else "${team.name} ($league)")
}

/**
 * Caption and chips for choosing which matches the schedule shows.
 */
@Composable
private fun LazyItemScope.scheduleMatchScopeItem(
    language: String,
    dependencies: AppDependencies,
    stateProvider: androidx.compose.runtime.State<ScheduleState>,
) {
    Spacer(Modifier.height(8.dp))
    Text(
        text = tr(language, "schedule.matchScope", "Spiele anzeigen"),
        style = MaterialTheme.typography.caption,
    )
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each chip counts as selected only while `matchScope` equals its own value.
        val scopeOwnSelected = stateProvider.value.matchScope == ScheduleMatchScope.Own
        // Keyed only on dependencies, so the chip gets the same lambda on each recomposition.
        val ownCallback = remember<() -> Unit>(dependencies) { { setOwnMatches(dependencies) } }
        ScheduleScopeChip(tr(language, "schedule.ownTeamMatches", "Eigene"), scopeOwnSelected, ownCallback)
        val allSelected = stateProvider.value.matchScope == ScheduleMatchScope.All
        val allCallback = remember<() -> Unit>(dependencies) { { setAllMatches(dependencies) } }
        ScheduleScopeChip(tr(language, "schedule.allLeagueMatches", "Alle"), allSelected, allCallback)
        val otherSelected = stateProvider.value.matchScope == ScheduleMatchScope.Other
        val otherCallback = remember<() -> Unit>(dependencies) { { setOtherMatches(dependencies) } }
        ScheduleScopeChip(tr(language, "schedule.otherTeamMatches", "Andere"), otherSelected, otherCallback)
    }
}

private fun closeDropdown(expanded: MutableState<Boolean>) {
    expanded.value = false
}

private fun openDropdown(expanded: MutableState<Boolean>) {
    expanded.value = true
}

/**
 * `setMatchScope` is called without a coroutine, so it does not suspend.
 */
private fun setOwnMatches(dependencies: AppDependencies) {
    dependencies.scheduleManager.setMatchScope(ScheduleMatchScope.Own)
}

private fun setAllMatches(dependencies: AppDependencies) {
    dependencies.scheduleManager.setMatchScope(ScheduleMatchScope.All)
}

private fun setOtherMatches(dependencies: AppDependencies) {
    dependencies.scheduleManager.setMatchScope(ScheduleMatchScope.Other)
}
