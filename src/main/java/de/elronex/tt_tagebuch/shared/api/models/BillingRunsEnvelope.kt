/*
 * Serializable wrapper for billing runs; absent fields decode to false and an empty list.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class BillingRunsEnvelope(
    val success: Boolean = false,
    val runs: List<BillingRunDto> = emptyList(),
)
