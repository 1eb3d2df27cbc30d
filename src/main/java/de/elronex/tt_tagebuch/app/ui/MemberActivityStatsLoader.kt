/*
 * Fetches one member's activity statistics for a club through the members manager, turning any
 * failure into an empty list, so callers cannot tell an error from a member without data.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.Member
import de.elronex.tt_tagebuch.shared.api.models.MemberActivityStatDto

internal class MemberActivityStatsLoader(
    private val dependencies: AppDependencies,
    private val clubId: Int,
    private val member: Member,
    private val activityPeriod: MutableState<String>,
) {
    /**
     * activityPeriod is read when load runs, so each call uses the period current at that moment;
     * changing the state alone triggers no new load.
     */
    suspend fun load(): List<MemberActivityStatDto> =
        runCatching {
            dependencies.membersManager.memberActivityStats(
                clubId,
                member.id,
                activityPeriod.value,
            )
        }.getOrDefault(emptyList())
}
