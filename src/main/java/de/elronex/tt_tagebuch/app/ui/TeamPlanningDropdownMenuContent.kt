/*
 * Builds one dropdown entry per team that has a draft, so a member can be assigned to that team.
 * Eligibility is judged against the draft's current values and decides whether the entry is
 * enabled. A click closes the menu, then computes an assignment list with the member appended to
 * the team, checks the resulting lineup for QTTR gaps, and only if that passes hands the list to
 * persistTeam. A failed check shows a toast and leaves assignmentsState untouched.
 */
package de.elronex.tt_tagebuch.app.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamDto
import de.elronex.tt_tagebuch.shared.api.models.Member
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun ColumnScope.TeamPlanningDropdownMenuContent(teams: List<ClubTeamDto>, drafts: SnapshotStateMap<Int, TeamDraft>, member: Member, seasonLabel: String, addMenu: MutableState<Boolean>, context: Context, t: (String, String) -> String, membersById: Map<Int, Member>, scope: CoroutineScope, deps: AppDependencies, seasonId: Int, onTeamsChanged: () -> Unit, assignmentsState: MutableState<List<PlanningAssignment>>, membersState: MutableState<List<Member>>, lineupHalf: MutableState<String>, info: MutableState<String?>) {
            teams.forEach { team ->
                // Teams without a draft are not offered as targets
                val d = drafts[team.id] ?: return@forEach
                // The candidate carries unsaved draft edits, so eligibility follows what the user
                // has typed, and a blank planned league becomes null.
                val cand = team.copy(name = d.name, teamGender = d.teamGender, teamAgeGroup = d.teamAgeGroup, plannedLeagueName = d.plannedLeagueName?.takeIf { it.isNotBlank() })
                // Computed once per entry and used both for enabled and as a guard inside the
                // click handler.
                val eligible = TeamPlanningLogic.isEligible(member, cand, seasonLabel)
                DropdownMenuItem(onClick = {
                    addMenu.value = false
                    if (!eligible) {
                        // This branch only runs if the click handler fires despite enabled being
                        // false, which the item normally prevents.
                        Toast.makeText(context, t("mobile.teamPlanningNotEligible", "Mitglied passt nicht zu Alters-/Geschlechtsklasse dieser Mannschaft."), Toast.LENGTH_LONG).show()
                        return@DropdownMenuItem
                    }
                    val next = TeamPlanningLogic.assignToTeamEnd(assignmentsState.value, team.id, member.id)
                    val lineup = TeamPlanningLogic.teamLineupMembers(next, team.id, membersById)
                    val gapMsg = TeamPlanningLogic.lineupGapOk(lineup, { a, b -> t("mobile.lineupGapWarn", "QTTR-Abstand >30: $a über $b") })
                    if (gapMsg != null) {
                        // A non-null message means the appended member breaks the gap rule, so
                        // next is discarded and nothing is persisted.
                        Toast.makeText(context, gapMsg, Toast.LENGTH_LONG).show()
                        return@DropdownMenuItem
                    }
                    persistTeam(teams, drafts, scope, membersState, context, onTeamsChanged, t, deps, seasonId, lineupHalf, assignmentsState, info, team.id, next)
                }, enabled = eligible) {
                    // The label uses the saved team name, not the draft name, and falls back to
                    // "#" plus the id when blank, e.g. "#12".
                    Text(team.name?.ifBlank { null } ?: "#${team.id}")
                }
            }
        
}
