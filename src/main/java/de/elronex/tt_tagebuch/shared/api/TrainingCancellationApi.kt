/*
 * Lists, creates or updates, and deletes a club's training cancellations under
 * /api/training-cancellations/{clubId}.
 */
package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import de.elronex.tt_tagebuch.shared.api.models.TrainingCancellationDto
import de.elronex.tt_tagebuch.shared.api.models.TrainingCancellationUpsertBody
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/** Training cancellations (days on which the recurring training does not take place). */
class TrainingCancellationApi(private val client: AuthedHttpClient) {

    /**
     * Listing covers one year, passed as the year query parameter.
     */
    suspend fun list(clubId: Int, year: Int): List<TrainingCancellationDto> =
        client.http.get("/api/training-cancellations/$clubId") {
            parameter("year", year)
        }.body()

    suspend fun upsert(clubId: Int, body: TrainingCancellationUpsertBody): TrainingCancellationDto =
        client.http.post("/api/training-cancellations/$clubId") {
            // The JSON content type is set before the body so that content negotiation serializes
            // the body as JSON.
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    /**
     * Delete addresses the cancellation by id under the club path and reads no response body.
     */
    suspend fun delete(clubId: Int, id: Int) {
        client.http.delete("/api/training-cancellations/$clubId/$id")
    }
}
