/*
 * Packages one team's persistTeam call as a function value that takes a list of planning
 * assignments. The team id, the team list, the shared Compose states, the coroutine scope, the
 * context and the dependencies are fixed when the object is built, and each invocation forwards
 * them together with the passed list.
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
 * Persists the given assignments for one team, leaving the remaining
 * persistTeam option at its default.
 */
internal class PersistTeamCallback(
    private val teamId: Int,
    private val teams: List<ClubTeamDto>,
    private val draftsLocal: SnapshotStateMap<Int, TeamDraft>,
    private val scope: CoroutineScope,
    private val membersList: MutableState<List<Member>>,
    private val context: Context,
    private val onTeamsChanged: () -> Unit,
    private val t: (String, String) -> String,
    private val dependencies: AppDependencies,
    private val seasonId: Int,
    private val lineupHalf: MutableState<String>,
    private val assignmentState: MutableState<List<PlanningAssignment>>,
    private val infoMessage: MutableState<String?>,
) : (List<PlanningAssignment>) -> Unit {
    /**
     * Only the assignments vary between calls, so one instance can handle repeated saves of the
     * same team.
     */
    override fun invoke(p1: List<PlanningAssignment>) {
        // These arguments are positional, so their order must match persistTeam's parameter order,
        // with the team id and assignment list placed after the shared state.
        persistTeam(
            teams,
            draftsLocal,
            scope,
            membersList,
            context,
            onTeamsChanged,
            t,
            dependencies,
            seasonId,
            lineupHalf,
            assignmentState,
            infoMessage,
            teamId,
            p1,
        )
    }
}
