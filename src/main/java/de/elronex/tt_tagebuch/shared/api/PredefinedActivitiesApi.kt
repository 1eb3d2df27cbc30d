/*
 * Wraps the predefined-activities REST endpoints as suspend functions that send requests through
 * the HTTP client held by AuthedHttpClient and deserialize each response into DTOs with Ktor's
 * body().
 */
package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import de.elronex.tt_tagebuch.shared.api.models.PredefinedActivityDto
import de.elronex.tt_tagebuch.shared.api.models.PredefinedActivityUpsertBody
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody

class PredefinedActivitiesApi(private val client: AuthedHttpClient) {
    suspend fun list(scope: String? = null): List<PredefinedActivityDto> = client.http.get("/api/predefined-activities") {
        // The scope parameter is sent only when non-null, so a null scope requests the unfiltered
        // list.
        if (scope != null) parameter("scope", scope)
    }.body()

    suspend fun search(query: String, limit: Int = 20): List<PredefinedActivityDto> = client.http.get("/api/predefined-activities/search/query") {
        // The query text goes as q and the limit (default 20) is passed as given.
        parameter("q", query)
        parameter("limit", limit)
    }.body()

    suspend fun getById(id: Int): PredefinedActivityDto = client.http.get("/api/predefined-activities/$id").body()

    /**
     * Create POSTs to the collection path and update PUTs to the id's path with the same body
     * type; both return the DTO the server sends back.
     */
    suspend fun create(body: PredefinedActivityUpsertBody): PredefinedActivityDto = client.http.post("/api/predefined-activities") {
        setBody(body)
    }.body()

    suspend fun update(id: Int, body: PredefinedActivityUpsertBody): PredefinedActivityDto = client.http.put("/api/predefined-activities/$id") {
        setBody(body)
    }.body()
}
