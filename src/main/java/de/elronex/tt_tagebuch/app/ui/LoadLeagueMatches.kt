/*
 * Lists a club's league matches in the same DTO type as friendly matches; exceptions become a
 * failed Result.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchDto

internal suspend fun loadLeagueMatches(
    dependencies: AppDependencies,
    clubId: Int
): Result<List<ScheduleMatchDto>> = runCatching {
    dependencies.matchesApi.listMatchesForLeagues(clubId)
}
