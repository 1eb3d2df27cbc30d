/*
 * Reorders entries within one team's planning assignments and saves the result. The action is
 * handed out as a (fromIndex, toIndex) callback. It asks TeamPlanningLogic for the reordered list
 * and passes that list, with all the captured UI state, to persistTeam for the same team.
 */
package de.elronex.tt_tagebuch.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamDto
import de.elronex.tt_tagebuch.shared.api.models.Member
import kotlinx.coroutines.CoroutineScope

/**
 * Holds everything persistTeam needs, so the callback itself takes only the two indices.
 */
internal class MoveWithinTeamAction(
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
) : (Int, Int) -> Unit {
    override fun invoke(fromIndex: Int, toIndex: Int) {
        // Reads assignments.value at call time, so the move always starts from the latest list.
        val next = TeamPlanningLogic.moveWithinTeam(assignments.value, teamId, fromIndex, toIndex)
        // When moveWithinTeam yields null, persistTeam is not called and nothing is saved.
        if (next != null) {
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
}
