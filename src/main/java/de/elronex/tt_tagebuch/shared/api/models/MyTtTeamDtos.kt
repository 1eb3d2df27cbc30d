/*
 * Bodies and replies for linking a club team or league by URL and for fetching team data as a
 * background job. Starting a fetch yields a reply with the job id, and the envelope reply carries
 * the job's state.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class MyTtParseUrlBody(val url: String)

@Serializable
data class MyTtConfigureTeamBody(
    val url: String,
    val clubTeamId: Int,
    val createLeague: Boolean = false,
    val createSeason: Boolean = false,
)

@Serializable
data class MyTtConfigureLeagueBody(
    val url: String,
    val createSeason: Boolean = false,
)

@Serializable
data class MyTtFetchTeamDataBody(val clubTeamId: Int)

/**
 * jobId is null when the reply lacks it.
 */
@Serializable
data class MyTtFetchJobStartDto(val jobId: String? = null)

/** State of a fetch job: status "running", "completed" or "failed". */
@Serializable
data class MyTtFetchJobDto(
    val status: String = "",
    val error: String? = null,
)

/**
 * job is null when the reply lacks it.
 */
@Serializable
data class MyTtFetchJobEnvelopeDto(val job: MyTtFetchJobDto? = null)
