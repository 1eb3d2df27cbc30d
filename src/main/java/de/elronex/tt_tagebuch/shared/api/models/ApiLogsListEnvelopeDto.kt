/*
 * Envelope for one page of API log rows; absent fields give success false and null data.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ApiLogsListEnvelopeDto(
    val success: Boolean = false,
    val data: ApiLogsListPageDto? = null,
)
