/*
 * Serializable billing-hours preview response whose field defaults let JSON missing any key still
 * decode.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class BillingHoursPreviewEnvelope(
    val success: Boolean = false,
    val computedHoursTotal: Double? = null,
    val sessions: List<BillingSessionPreviewDto> = emptyList()
)
