/*
 * Builds the pieces of a team-planning card: button labels come from translate with a German
 * fallback, the move and select handlers pass a member's id to callbacks, and a dropdown lists the
 * members that can be added. Picking a member closes the menu and appends that member to the
 * parent team with TeamPlanningLogic. It then checks the resulting lineup with lineupGapOk and
 * either shows a Toast warning or saves the new assignment list through onSaveMembers. The
 * remaining functions each write a given value into a MutableState, and Compose recomposes
 * whatever reads that state.
 */
package de.elronex.tt_tagebuch.app.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import de.elronex.tt_tagebuch.shared.api.models.Member

@Composable
fun RowScope.CardTeamPlanningBlock_lambda_209_lambda_187(translate: (String, String) -> String) {
    Text(translate("mobile.teamPlanningSaveTeam", "Mannschaft speichern"))
}

fun CardTeamPlanningBlock_lambda_209_lambda_196_lambda_195_lambda_194_lambda_189_lambda_188(onMove: (Int, Int) -> Unit, row: Member) {
    // The second argument is -1 here and 1 in the next handler, so the sign is all that tells
    // onMove which way the row moves.
    onMove(row.id, -1)
}

fun CardTeamPlanningBlock_lambda_209_lambda_196_lambda_195_lambda_194_lambda_191_lambda_190(onMove: (Int, Int) -> Unit, row: Member) {
    onMove(row.id, 1)
}

fun CardTeamPlanningBlock_lambda_209_lambda_196_lambda_195_lambda_194_lambda_193_lambda_192(onSelect: (Int) -> Unit, row: Member) {
    onSelect(row.id)
}

fun CardTeamPlanningBlock_lambda_209_lambda_208_lambda_198_lambda_197(addMenuOpen: MutableState<Boolean>) {
    addMenuOpen.value = true
}

@Composable
fun RowScope.CardTeamPlanningBlock_lambda_209_lambda_208_lambda_199(translate: (String, String) -> String) {
    Text(translate("mobile.teamLineupAddToLineup", "Hinzufügen"))
}

fun CardTeamPlanningBlock_lambda_209_lambda_208_lambda_201_lambda_200(addMenuOpen: MutableState<Boolean>) {
    addMenuOpen.value = false
}

@Composable
fun ColumnScope.CardTeamPlanningBlock_lambda_209_lambda_208_lambda_207(
    selectableMembers: List<Member>,
    assignments: List<PlanningAssignment>,
    parentTeamId: Int,
    teamMapping: Map<Int, Int>,
    translate: (String, String) -> String,
    context: Context,
    onSaveMembers: (List<PlanningAssignment>) -> Unit,
    addMenuOpen: MutableState<Boolean>,
) {
    selectableMembers.forEach { member ->
        val onClick = remember(assignments, parentTeamId, member, teamMapping, translate, context, onSaveMembers) { {
            // The menu closes before the check, so it closes even when a warning blocks the save.
            addMenuOpen.value = false
            val next = TeamPlanningLogic.assignToTeamEnd(assignments, parentTeamId, member.id)
            val lineupMembers = TeamPlanningLogic.teamLineupMembers(next, parentTeamId, teamMapping)
            // A null result means the lineup passed; a non-null result is the built warning, which
            // is shown to the user.
            val gapMessage = TeamPlanningLogic.lineupGapOk(
                lineupMembers,
                { high, low ->
                    translate(
                        "mobile.lineupGapWarn",
                        "QTTR-Abstand >30: $high über $low",
                    )
                },
            )
            if (gapMessage != null) {
                Toast.makeText(context, gapMessage, Toast.LENGTH_LONG).show()
            } else {
                // Saving happens only in this branch; after a warning, next is dropped and the
                // stored assignments stay unchanged.
                onSaveMembers(next)
            }
        } }
        DropdownMenuItem(
            onClick = onClick,
        ) {
            Text("${member.firstName} ${member.lastName}")
        }
    }
}

/**
 * This setter and the ones below replace the state value directly without validating it; the last
 * write wins.
 */
private fun TeamPlanningScreen_lambda_5(selectedSeason: MutableState<String>, it: String) {
    selectedSeason.value = it
}

private fun TeamPlanningScreen_lambda_8(seasons: MutableState<List<Member>>, it: List<Member>) {
    seasons.value = it
}

fun TeamPlanningScreen_lambda_11(seenOpeningSeasons: MutableState<Set<Int>>, it: Set<Int>) {
    seenOpeningSeasons.value = it
}

private fun TeamPlanningScreen_lambda_14(state: MutableState<List<PlanningAssignment>>, it: List<PlanningAssignment>) {
    state.value = it
}

private fun TeamPlanningScreen_lambda_21(departMenuFor: MutableState<String>, it: String) {
    departMenuFor.value = it
}

fun TeamPlanningScreen_lambda_24(reserveSendFor: MutableState<Int?>, it: Int?) {
    reserveSendFor.value = it
}

fun TeamPlanningScreen_lambda_33(returnFor: MutableState<Int?>, it: Int?) {
    returnFor.value = it
}

fun TeamPlanningScreen_lambda_36(groupPickAssignment: MutableState<String>, it: String) {
    groupPickAssignment.value = it
}
