/*
 * Fetches the club's participation summary buckets from the official tournaments API and returns
 * the list as received.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.OfficialParticipationBucketDto

internal suspend fun loadParticipationBuckets(
    dependencies: AppDependencies,
    clubId: Int
): List<OfficialParticipationBucketDto> {
    return dependencies.officialTournamentsApi.listParticipationSummary(clubId)
}
