package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/**
 * Result of a scheduler job run.
 *
 * All fields are optional; [teamDetails] defaults to an empty list.
 */
@Serializable
data class SchedulerJobBlockDto(
    val lastRun: String? = null,

    val success: Boolean? = null,

    val executionTime: Int? = null,

    val updatedCount: Int? = null,

    val fetchedCount: Int? = null,

    val errorMessage: String? = null,

    val teamDetails: List<SchedulerTeamDetailDto> = emptyList(),
)
