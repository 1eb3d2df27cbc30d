/*
 * Fetches five member-detail datasets for one club and member and publishes each into its own
 * Compose state. Every loader starts as an async child of the receiver scope before anything is
 * awaited, so their work overlaps. The awaits then run in a fixed order.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.Member
import de.elronex.tt_tagebuch.shared.api.models.MemberActivityStatDto
import de.elronex.tt_tagebuch.shared.api.models.MemberLastParticipationDto
import de.elronex.tt_tagebuch.shared.api.models.TrainingGroupDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Loads the five member-detail datasets **concurrently**. Each result is
 * written into its corresponding state, in this order: activityStats,
 * lastParticipations, memberGroups, allGroups and schedule. */
internal suspend fun CoroutineScope.loadMemberDetails(
    dependencies: AppDependencies,
    clubId: Int,
    member: Member,
    activityPeriod: MutableState<String>,
    activityStats: MutableState<List<MemberActivityStatDto>>,
    lastParticipations: MutableState<List<MemberLastParticipationDto>>,
    memberGroups: MutableState<List<TrainingGroupDto>>,
    allGroups: MutableState<List<TrainingGroupDto>>,
    schedule: MutableState<List<TrainingGroupDto>>,
) {
    // All five loaders start before the first await, which is what makes them concurrent. Awaiting
    // each one right after its async would load them one by one.
    val stats = async { MemberActivityStatsLoader(dependencies, clubId, member, activityPeriod).load() }
    val parts = async { MemberLastParticipationsLoader(dependencies, clubId, member).load() }
    val groups = async { MemberTrainingGroupsLoader(dependencies, clubId, member).load() }
    val all = async { TrainingGroupsLoader(dependencies, clubId).load() }
    val sched = async { TrainingScheduleGroupsLoader(dependencies, clubId).load() }

    // An exception from an await propagates out of this function. States assigned above that await
    // stay updated, and those below it are left untouched.
    activityStats.value = stats.await()
    lastParticipations.value = parts.await()
    memberGroups.value = groups.await()
    allGroups.value = all.await()
    schedule.value = sched.await()
}
