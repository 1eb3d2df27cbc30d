/*
 * Decoded reply carrying a transfer config; if keys are missing, success is false and config is
 * null.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class MemberTransferConfigEnvelope(
    val success: Boolean = false,
    val config: MemberTransferConfigDto? = null,
    val message: String? = null,
    val error: String? = null,
)
