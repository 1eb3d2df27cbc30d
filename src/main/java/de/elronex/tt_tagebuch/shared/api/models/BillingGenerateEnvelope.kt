/*
 * Reply holding a success flag and an error, defaulting to false and null.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class BillingGenerateEnvelope(
    val success: Boolean = false,
    val error: String? = null,
)
