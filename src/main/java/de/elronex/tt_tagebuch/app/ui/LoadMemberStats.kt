/*
 * Fills two Compose state holders with a member's all-period statistics and its three latest
 * participations. Both requests start with async in the receiver scope, so they run at the same
 * time.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.Member
import de.elronex.tt_tagebuch.shared.api.models.MemberActivityStatDto
import de.elronex.tt_tagebuch.shared.api.models.MemberLastParticipationDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.loadMemberStats(
    dependencies: AppDependencies,
    clubId: Int,
    member: Member,
    statsList: MutableState<List<MemberActivityStatDto>>,
    statsLastParticipations: MutableState<List<MemberLastParticipationDto>>,
) {
    val allStats = async {
        fetchAllMemberStats(
            dependencies = dependencies,
            clubId = clubId,
            member = member,
        )
    }
    val recent = async {
        fetchRecentMemberParticipations(
            dependencies = dependencies,
            clubId = clubId,
            member = member,
        )
    }
    // The statistics result is awaited first, so statsList is set before the participations. If
    // this await throws, statsLastParticipations is not set.
    statsList.value = allStats.await()
    statsLastParticipations.value = recent.await()
}
