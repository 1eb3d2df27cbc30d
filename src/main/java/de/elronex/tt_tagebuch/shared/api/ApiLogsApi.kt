/*
 * Reads system API log entries and scheduler execution records through an authenticated Ktor
 * client. Each call sends a GET, decodes the JSON envelope and either unwraps its data field or
 * returns the envelope itself.
 */
package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import de.elronex.tt_tagebuch.shared.api.models.ApiLogDetailDto
import de.elronex.tt_tagebuch.shared.api.models.ApiLogDetailEnvelopeDto
import de.elronex.tt_tagebuch.shared.api.models.ApiLogsListEnvelopeDto
import de.elronex.tt_tagebuch.shared.api.models.ApiLogsListPageDto
import de.elronex.tt_tagebuch.shared.api.models.SchedulerLastExecutionsEnvelopeDto

import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter

/**
 * System API logs: `GET /api/logs`.
 */
class ApiLogsApi(
    private val client: AuthedHttpClient,
) {
    /**
     * Blank text filters are not sent.
     */
    suspend fun listLogs(
        limit: Int = 50,
        offset: Int = 0,
        logType: String? = null,
        method: String? = null,
        statusCode: Int? = null,
        pathContains: String? = null,
    ): ApiLogsListPageDto {
        val env =
            client.http.get("/api/logs") {
                parameter("limit", limit)
                parameter("offset", offset)
                // Null or blank values like " " add no parameter at all, so the server sees no
                // filter instead of an empty one.
                logType?.takeIf { it.isNotBlank() }?.let { parameter("logType", it) }
                method?.takeIf { it.isNotBlank() }?.let { parameter("method", it) }
                statusCode?.let { parameter("statusCode", it) }
                // The caller's pathContains value is sent under the query name "path".
                pathContains?.takeIf { it.isNotBlank() }?.let { parameter("path", it) }
            }.body<ApiLogsListEnvelopeDto>()
        // A missing data field yields a default page instead of null.
        return env.data ?: ApiLogsListPageDto()
    }

    /**
     * Unlike listLogs, a missing data field comes back as null.
     */
    suspend fun getLog(id: Int): ApiLogDetailDto? =
        client.http.get("/api/logs/$id").body<ApiLogDetailEnvelopeDto>().data

    /**
     * Last scheduler executions.
     * @param clubId optional club filter.
     */
    suspend fun getSchedulerLastExecutions(clubId: Int? = null): SchedulerLastExecutionsEnvelopeDto =
        client.http.get("/api/logs/scheduler/last-executions") {
            // When clubId is null, the query carries no clubId, and the whole envelope is returned
            // unwrapped.
            clubId?.let { parameter("clubId", it) }
        }.body()
}
