/*
 * Looks up a team-data fetch job by its id through the myTischtennisApi client and returns its
 * envelope unchanged.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.MyTtFetchJobEnvelopeDto

internal suspend fun fetchTeamDataJob(dependencies: AppDependencies, jobId: String): MyTtFetchJobEnvelopeDto =
    dependencies.myTischtennisApi.getFetchTeamDataJob(jobId)
