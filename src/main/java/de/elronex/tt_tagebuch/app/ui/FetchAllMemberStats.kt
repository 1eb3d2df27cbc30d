/*
 * Asks the shared members manager for one member's activity statistics for the period "all", and
 * returns that list unchanged.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.Member
import de.elronex.tt_tagebuch.shared.api.models.MemberActivityStatDto

internal suspend fun fetchAllMemberStats(
    dependencies: AppDependencies,
    clubId: Int,
    member: Member,
): List<MemberActivityStatDto> = dependencies.membersManager.memberActivityStats(
    clubId = clubId,
    memberId = member.id,
    period = "all",
)
