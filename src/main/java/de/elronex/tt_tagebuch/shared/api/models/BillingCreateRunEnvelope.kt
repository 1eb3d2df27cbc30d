/*
 * Decodes a billing-run creation reply; absent fields default to false or null.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class BillingCreateRunEnvelope(
    val success: Boolean = false,
    val run: BillingRunDto? = null,
    val error: String? = null,
)
