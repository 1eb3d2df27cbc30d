/*
 * One page of API log rows with total, offset and limit; limit falls back to 50 when absent.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ApiLogsListPageDto(
    val logs: List<ApiLogListRowDto> = emptyList(),
    val total: Int = 0,
    val offset: Int = 0,
    val limit: Int = 50,
)
