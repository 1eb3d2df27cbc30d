/*
 * Holds small helpers that read and write Compose MutableState values, and loads team-planning
 * data into those states. loadPlanningData fetches club members and season interest at the same
 * time on the IO dispatcher. It then fetches every team's lineup in parallel and turns the rows
 * into numbered PlanningAssignment entries. A shared loading flag and an error state surround the
 * whole load.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamDto
import de.elronex.tt_tagebuch.shared.api.models.Member
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal fun readTitle(state: MutableState<String>): String = state.value

private fun readMembers(state: MutableState<List<Member>>): List<Member> = state.value

internal fun readInterestedIds(state: MutableState<Set<Int>>): Set<Int> = state.value

internal fun readAssignments(state: MutableState<List<PlanningAssignment>>): List<PlanningAssignment> = state.value

private fun readLoading(state: MutableState<Boolean>): Boolean = state.value

private fun setLoading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readSearchText(state: MutableState<String>): String = state.value

private fun readSelectedMemberId(state: MutableState<Int?>): Int? = state.value

private fun readFilterOn(state: MutableState<Boolean>): Boolean = state.value

private fun setFilterOn(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readEditing(state: MutableState<Boolean>): Boolean = state.value

internal fun setEditing(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readSelectedTeamId(state: MutableState<Int?>): Int? = state.value

private fun readStatusText(state: MutableState<String>): String = state.value

internal suspend fun loadPlanningData(
    loading: MutableState<Boolean>,
    teams: List<ClubTeamDto>,
    dependencies: AppDependencies,
    clubId: Int,
    seasonId: Int,
    lineupHalf: MutableState<String>,
    members: MutableState<List<Member>>,
    interestedIds: MutableState<Set<Int>>,
    assignments: MutableState<List<PlanningAssignment>>,
    t: (String, String) -> String,
    errorMessage: MutableState<String?>,
) {
    // The flag is raised before the first request and cleared at the end, whether the load
    // succeeds, fails or is cancelled.
    setLoading(loading, true)
    val err = runCatching {
        coroutineScope {
            // Members and interest do not depend on each other, so both requests run at once, and
            // coroutineScope cancels the other if one throws.
            val membersDeferred = async(Dispatchers.IO) { TeamPlanningLogic.loadMembers(dependencies, clubId) }
            val interestDeferred =
                async(Dispatchers.IO) { TeamPlanningLogic.loadInterest(dependencies, clubId, seasonId, lineupHalf) }
            // Each state is written as soon as its result arrives, so members and interested ids
            // keep their new values if a lineup request fails later.
            members.value = membersDeferred.await()
            val loadedInterest = interestDeferred.await()
            interestedIds.value = loadedInterest.map { it.memberId }.toSet()

            val lineupDeferred =
                teams.map { team -> async(Dispatchers.IO) { TeamPlanningLogic.loadLineup(dependencies, team, lineupHalf) } }
            // With rows at positions 3, 1 and 7, sorting gives 1, 3 and 7, so the assignments are
            // numbered 1, 2 and 3.
            val lineupResults = lineupDeferred.awaitAll()
            // Each result pairs a team id with its lineup rows; rows are numbered from 1 in sorted order.
            val all = lineupResults.flatMap { (teamId, rows) ->
                rows.sortedBy { it.position }.mapIndexed { index, row ->
                    PlanningAssignment(teamId, row.memberId, index + 1)
                }
            }
            assignments.value = TeamPlanningLogic.normalizeAssignments(all)
        }
    }.exceptionOrNull()
    // runCatching also catches cancellation, but it is not reported. Other failures show their
    // message, or the translated fallback when the message is null.
    if (err != null && err !is CancellationException) {
        errorMessage.value = err.message ?: t("mobile.teamLoadError", "Laden fehlgeschlagen")
    }
    setLoading(loading, false)
}

/**
 * Lowercasing lets names compare without regard to case, so "Meier" and "meier" give the same key.
 */
internal fun memberLastNameKey(member: Member) = member.lastName.lowercase()

internal fun memberFirstNameKey(member: Member) = member.firstName.lowercase()

internal fun lastNameKey(member: Member) = member.lastName.lowercase()

internal fun firstNameKey(member: Member) = member.firstName.lowercase()
