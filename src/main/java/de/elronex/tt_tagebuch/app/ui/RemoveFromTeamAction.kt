/*
 * Removes one entry by index from a team's planning assignments and saves the outcome. It works as
 * an index callback: it computes the new list with TeamPlanningLogic.removeFromTeam and hands it
 * to persistTeam together with the captured UI state.
 */
package de.elronex.tt_tagebuch.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamDto
import de.elronex.tt_tagebuch.shared.api.models.Member
import kotlinx.coroutines.CoroutineScope

internal class RemoveFromTeamAction(
    private val teamId: Int,
    private val assignments: MutableState<List<PlanningAssignment>>,
    private val teams: List<ClubTeamDto>,
    private val drafts: SnapshotStateMap<Int, TeamDraft>,
    private val scope: CoroutineScope,
    private val members: MutableState<List<Member>>,
    private val context: Context,
    private val onTeamsChanged: () -> Unit,
    private val t: (String, String) -> String,
    private val dependencies: AppDependencies,
    private val seasonId: Int,
    private val lineupHalf: MutableState<String>,
    private val info: MutableState<String?>,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        // The current list is read when the callback runs, not when the action is built, so it
        // reflects the latest state.
        val next = TeamPlanningLogic.removeFromTeam(assignments.value, teamId, index)
        // There is no null or change check before this call, so persistTeam runs on every call.
        persistTeam(
            teams,
            drafts,
            scope,
            members,
            context,
            onTeamsChanged,
            t,
            dependencies,
            seasonId,
            lineupHalf,
            assignments,
            info,
            teamId,
            next,
        )
    }
}
