/*
 * Entry point for loading planning data that passes every argument unchanged to loadPlanningData.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamDto
import de.elronex.tt_tagebuch.shared.api.models.Member

/**
 * Being suspend, it must run inside a coroutine, and results arrive only through the MutableState
 * parameters it receives.
 */
internal suspend fun loadTeamPlanning(loading: MutableState<Boolean>, teams: List<ClubTeamDto>, deps: AppDependencies, clubId: Int, seasonId: Int, lineupHalf: MutableState<String>, members: MutableState<List<Member>>, interestedIds: MutableState<Set<Int>>, assignmentsState: MutableState<List<PlanningAssignment>>, t: (String, String) -> String, info: MutableState<String?>) {
    loadPlanningData(loading, teams, deps, clubId, seasonId, lineupHalf, members, interestedIds, assignmentsState, t, info)
}
