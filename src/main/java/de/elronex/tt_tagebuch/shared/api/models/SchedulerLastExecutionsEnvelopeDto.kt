/*
 * Wraps the scheduler data with a success flag; missing keys decode as false and null.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class SchedulerLastExecutionsEnvelopeDto(
    val success: Boolean = false,
    val data: SchedulerLastExecutionsDataDto? = null
)
