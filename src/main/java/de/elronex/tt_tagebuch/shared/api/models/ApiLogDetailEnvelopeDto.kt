/*
 * Envelope for one API log entry; missing fields decode as success false and no data.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ApiLogDetailEnvelopeDto(
    val success: Boolean = false,
    val data: ApiLogDetailDto? = null,
)
