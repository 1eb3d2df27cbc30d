/*
 * Fetches pages of API logs and publishes loading, result or error through one state flow.
 * `nextPage` and `previousPage` work out an offset from the current state and hand off to `load`.
 * The filters are not stored, so callers must pass them again on every call.
 */
package de.elronex.tt_tagebuch.shared.state

import de.elronex.tt_tagebuch.shared.api.ApiLogsApi
import de.elronex.tt_tagebuch.shared.api.models.ApiLogDetailDto
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class ApiLogsManager(
    private val apiLogsApi: ApiLogsApi
) {
    private val _state = MutableStateFlow(ApiLogsState())
    val state: StateFlow<ApiLogsState> = _state.asStateFlow()

    fun clear() {
        _state.value = ApiLogsState()
    }

    suspend fun load(
        logType: String? = null,
        method: String? = null,
        statusCode: Int? = null,
        pathContains: String? = null,
        resetOffset: Boolean = false,
        offsetOverride: Int? = null
    ) {
        // An `offsetOverride` wins over `resetOffset`, which wins over the stored offset; the
        // offset is written before the request, so a failed load still keeps it.
        val offset = offsetOverride ?: if (resetOffset) 0 else _state.value.offset
        val limit = _state.value.limit
        _state.update { it.copy(isLoading = true, error = null, offset = offset) }
        try {
            val page = apiLogsApi.listLogs(
                limit,
                offset,
                logType,
                method,
                statusCode,
                pathContains
            )
            _state.update {
                it.copy(
                    logs = page.logs,
                    total = page.total,
                    offset = page.offset,
                    limit = page.limit.takeIf { l -> l > 0 } ?: limit,
                    isLoading = false,
                    error = null
                )
            }
        } catch (error: Throwable) {
            _state.update {
                // Every throwable, including cancellation, ends here; logs and total from the
                // previous page stay in place.
                it.copy(isLoading = false, error = error.toUserMessage("Logs konnten nicht geladen werden"))
            }
        }
    }

    suspend fun nextPage(
        logType: String? = null,
        method: String? = null,
        statusCode: Int? = null,
        pathContains: String? = null
    ) {
        val current = _state.value
        // Stops at the end: offset 100, 50 rows and total 150 give 150 >= 150, so nothing loads.
        if (current.offset + current.logs.size >= current.total) return
        load(
            logType = logType,
            method = method,
            statusCode = statusCode,
            pathContains = pathContains,
            offsetOverride = current.offset + current.limit
        )
    }

    suspend fun previousPage(
        logType: String? = null,
        method: String? = null,
        statusCode: Int? = null,
        pathContains: String? = null
    ) {
        val current = _state.value
        if (current.offset <= 0) return
        load(
            logType = logType,
            method = method,
            statusCode = statusCode,
            pathContains = pathContains,
            offsetOverride = (current.offset - current.limit).coerceAtLeast(0)
        )
    }

    // Returns null when the detail request fails.
    suspend fun fetchDetail(id: Int): ApiLogDetailDto? = runCatching { apiLogsApi.getLog(id) }.getOrNull()
}
