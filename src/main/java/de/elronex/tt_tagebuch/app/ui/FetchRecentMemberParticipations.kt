/*
 * Asks the members manager for one member's last participations, limited to three entries;
 * loadMemberStats runs this next to the all-period statistics fetch.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.Member
import de.elronex.tt_tagebuch.shared.api.models.MemberLastParticipationDto

internal suspend fun fetchRecentMemberParticipations(
    dependencies: AppDependencies,
    clubId: Int,
    member: Member,
): List<MemberLastParticipationDto> = dependencies.membersManager.memberLastParticipations(
    clubId = clubId,
    memberId = member.id,
    limit = 3,
)
