/*
 * Maps the "rating_updates" and "match_results" JSON keys to one job block each.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both fields default to null, so either key may be absent.
 */
@Serializable
data class SchedulerLastExecutionsDataDto(
    @SerialName("rating_updates") val ratingUpdates: SchedulerJobBlockDto? = null,
    @SerialName("match_results") val matchResults: SchedulerJobBlockDto? = null
)
