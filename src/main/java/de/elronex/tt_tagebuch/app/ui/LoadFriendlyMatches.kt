/*
 * Lists a club's friendly matches from the matches API, turning any thrown exception into a failed
 * Result.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchDto

internal suspend fun loadFriendlyMatches(
    dependencies: AppDependencies,
    clubId: Int
): Result<List<ScheduleMatchDto>> = runCatching {
    dependencies.matchesApi.listFriendlyMatches(clubId)
}
