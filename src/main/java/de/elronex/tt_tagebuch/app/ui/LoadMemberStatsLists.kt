/*
 * Loads a member's activity statistics and recent participations in parallel and publishes both
 * into Compose state. Both requests start as async children of the calling scope before either is
 * awaited. If the statistics request fails, neither state changes. If only the participations
 * request fails, the statistics are already set.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.Member
import de.elronex.tt_tagebuch.shared.api.models.MemberActivityStatDto
import de.elronex.tt_tagebuch.shared.api.models.MemberLastParticipationDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

suspend fun CoroutineScope.loadMemberStatsLists(
    dependencies: AppDependencies,
    clubId: Int,
    member: Member,
    statsList: MutableState<List<MemberActivityStatDto>>,
    statsLastParticipations: MutableState<List<MemberLastParticipationDto>>,
) {
    val allStatsRequest = async {
        dependencies.membersManager.memberActivityStats(
            clubId,
            member.id,
            "all",
        )
    }
    val recentRequest = async {
        dependencies.membersManager.memberLastParticipations(
            clubId,
            member.id,
            8,
        )
    }
    // Awaiting the statistics first means participations are published only after the statistics
    // arrive, even if they finish earlier.
    statsList.value = allStatsRequest.await()
    statsLastParticipations.value = recentRequest.await()
}
