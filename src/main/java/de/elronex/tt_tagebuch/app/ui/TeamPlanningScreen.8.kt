/*
 * Builds pieces of a team-editing form: labels whose text comes from the translation function t,
 * helpers that publish an edited TeamDraft copy through onDraftChange, and dropdown items for age
 * group and gender. Each dropdown's open state is a Boolean MutableState owned by the caller.
 * Picking an item first closes its menu, then sends the changed draft, then calls dispatch. Drafts
 * are never mutated in place; every edit passes a new copy to the callback.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

private fun readFlagA(state: MutableState<Boolean>): Boolean = state.value

/**
 * Assigning value to a MutableState makes Compose recompose every composable that read it.
 */
private fun writeFlagA(
    state: MutableState<Boolean>,
    value: Boolean
) {
    state.value = value
}

private fun readFlagB(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlagB(
    state: MutableState<Boolean>,
    value: Boolean
) {
    state.value = value
}

@Composable
private fun RowScope.OpenInEditorLabel(t: (String, String) -> String) {
    // t gets a key and a German default text, and the shown label is whatever t returns.
    Text(t("teamManagement.openInWorkspace", "Im Editor \u00f6ffnen"))
}

@Composable
private fun RowScope.DeleteLabel(t: (String, String) -> String) {
    Text(t("common.delete", "L\u00f6schen"))
}

private fun updateTeamName(
    onDraftChange: (TeamDraft) -> Unit,
    currentDraft: TeamDraft,
    value: String
) {
    // copy replaces only name; every other field keeps its value from currentDraft.
    onDraftChange(currentDraft.copy(name = value))
}

@Composable
private fun TeamNameLabel(t: (String, String) -> String) {
    Text(t("teamManagement.teamName", "Mannschaft"))
}

private fun updatePlannedLeague(
    onDraftChange: (TeamDraft) -> Unit,
    currentDraft: TeamDraft,
    value: String
) {
    // Only plannedLeagueName changes, and the value is stored as typed, with no trimming or check.
    onDraftChange(currentDraft.copy(plannedLeagueName = value))
}

@Composable
private fun PlannedLeagueLabel(t: (String, String) -> String) {
    Text(t("teamManagement.plannedLeague", "Geplante Liga"))
}

private fun openFlagAAction(state: MutableState<Boolean>) {
    writeFlagA(state, true)
}

@Composable
internal fun RowScope.TeamAgeLabel(t: (String, String) -> String, currentDraft: TeamDraft) {
    // The label joins the short prefix and the current value; if t returns "AK" and the group is
    // "J15", it shows "AK: J15".
    Text("${t("mobile.teamAgeShort", "AK")}: ${currentDraft.teamAgeGroup}")
}

private fun closeFlagAAction(state: MutableState<Boolean>) {
    writeFlagA(state, false)
}

@Composable
internal fun ColumnScope.TeamAgeDropdownItems(
    onDraftChange: (TeamDraft) -> Unit,
    currentDraft: TeamDraft,
    dispatch: () -> Unit,
    flagA: MutableState<Boolean>
) {
    // The list order is the menu order, and each string is stored as is in teamAgeGroup.
    listOf("adult", "J19", "J17", "J15", "J13", "J11").forEach { value ->
        val teamAgeGroupAction = remember(onDraftChange, currentDraft, value, dispatch) {
            {
                selectAgeGroup(onDraftChange, currentDraft, value, dispatch, flagA)
            }
        }
        DropdownMenuItem(onClick = teamAgeGroupAction) {
            AgeGroupItemText(value)
        }
    }
}

private fun selectAgeGroup(
    onDraftChange: (TeamDraft) -> Unit,
    currentDraft: TeamDraft,
    value: String,
    dispatch: () -> Unit,
    flagA: MutableState<Boolean>
) {
    // The menu closes first, so it is hidden even if onDraftChange or dispatch throws.
    closeFlagAAction(flagA)
    onDraftChange(currentDraft.copy(teamAgeGroup = value))
    // dispatch takes no arguments and runs once per selection, after the draft update.
    dispatch()
}

@Composable
private fun RowScope.AgeGroupItemText(value: String) {
    Text(value)
}

private fun readFlagC(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlagC(
    state: MutableState<Boolean>,
    value: Boolean
) {
    state.value = value
}

private fun openFlagCAction(state: MutableState<Boolean>) {
    writeFlagC(state, true)
}

@Composable
internal fun RowScope.GenderLabel(t: (String, String) -> String, currentDraft: TeamDraft) {
    Text("${t("mobile.teamGenderShort", "GK")}: ${currentDraft.teamGender}")
}

private fun closeFlagCAction(state: MutableState<Boolean>) {
    writeFlagC(state, false)
}

@Composable
internal fun ColumnScope.GenderDropdownItems(
    onDraftChange: (TeamDraft) -> Unit,
    currentDraft: TeamDraft,
    dispatch: () -> Unit,
    flagC: MutableState<Boolean>
) {
    // Only the two gender values "open" and "female" can be chosen here, and each is stored as is
    // in teamGender.
    listOf("open", "female").forEach { value ->
        val genderAction = remember(onDraftChange, currentDraft, value, dispatch) {
            {
                selectGender(onDraftChange, currentDraft, value, dispatch, flagC)
            }
        }
        DropdownMenuItem(onClick = genderAction) {
            GenderItemText(value)
        }
    }
}

private fun selectGender(
    onDraftChange: (TeamDraft) -> Unit,
    currentDraft: TeamDraft,
    value: String,
    dispatch: () -> Unit,
    flagC: MutableState<Boolean>
) {
    closeFlagCAction(flagC)
    onDraftChange(currentDraft.copy(teamGender = value))
    dispatch()
}

@Composable
private fun RowScope.GenderItemText(value: String) {
    Text(value)
}

/**
 * Runs action at once on the caller's thread and returns nothing.
 */
private fun runAction(action: () -> Unit) {
    action()
}
