/*
 * Serializable timing preview for one session; each field is nullable and becomes null when absent
 * from the input.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class BillingSessionPreviewDto(
    val date: String? = null,
    val startTime: String? = null,
    val endTime: String? = null,
    val durationHours: Double? = null,
)
