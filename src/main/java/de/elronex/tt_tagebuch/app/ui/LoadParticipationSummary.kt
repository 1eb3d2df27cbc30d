/*
 * Fetches a club's official tournament participation summary as a list of buckets; exceptions from
 * the read manager become a failed Result.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.OfficialParticipationBucketDto

internal suspend fun loadParticipationSummary(
    dependencies: AppDependencies,
    clubId: Int
): Result<List<OfficialParticipationBucketDto>> = runCatching {
    dependencies.officialTournamentsReadManager.fetchParticipationSummary(clubId)
}
