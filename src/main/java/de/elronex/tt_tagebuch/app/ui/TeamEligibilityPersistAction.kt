/*
 * Filters one team's current planning assignments with filterAssignmentsForTeamEligibility and
 * saves the result through persistTeam. The filter uses teams, drafts, membersById and the season
 * label. persistTeam receives the same shared UI state as the move and remove actions.
 */
package de.elronex.tt_tagebuch.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamDto
import de.elronex.tt_tagebuch.shared.api.models.Member
import kotlinx.coroutines.CoroutineScope

internal class TeamEligibilityPersistAction(
    private val teamId: Int,
    private val teams: List<ClubTeamDto>,
    private val drafts: SnapshotStateMap<Int, TeamDraft>,
    private val membersById: Map<Int, Member>,
    private val seasonLabel: String,
    private val assignments: MutableState<List<PlanningAssignment>>,
    private val scope: CoroutineScope,
    private val members: MutableState<List<Member>>,
    private val context: Context,
    private val onTeamsChanged: () -> Unit,
    private val t: (String, String) -> String,
    private val dependencies: AppDependencies,
    private val seasonId: Int,
    private val lineupHalf: MutableState<String>,
    private val info: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Takes a single read of the state, so the filter works on one consistent list.
        val cur = assignments.value
        val fixed = filterAssignmentsForTeamEligibility(
            teamId,
            cur,
            teams,
            drafts,
            membersById,
            seasonLabel,
        )
        // The filtered list is saved even when the filter removed nothing, because no change check
        // comes first.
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
            fixed,
        )
    }
}
