/*
 * Holds one page of log rows with paging position, total count, loading flag and error message.
 */
package de.elronex.tt_tagebuch.shared.state

import de.elronex.tt_tagebuch.shared.api.models.ApiLogListRowDto

data class ApiLogsState(
    val logs: List<ApiLogListRowDto> = emptyList(),
    val total: Int = 0,
    val offset: Int = 0,
    val limit: Int = 50,
    val isLoading: Boolean = false,
    val error: String? = null
)
