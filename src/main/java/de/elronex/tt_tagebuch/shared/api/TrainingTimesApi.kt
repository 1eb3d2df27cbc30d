/*
 * Wraps a club's training-time endpoints through the shared authenticated Ktor client: it lists
 * groups with their times, and creates, updates and deletes a single time. Create and update send
 * a JSON body and decode the returned TrainingTimeDto.
 */
package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import de.elronex.tt_tagebuch.shared.api.models.CreateTrainingTimeBody
import de.elronex.tt_tagebuch.shared.api.models.TrainingGroupDto
import de.elronex.tt_tagebuch.shared.api.models.TrainingTimeDto
import de.elronex.tt_tagebuch.shared.api.models.UpdateTrainingTimeBody
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

class TrainingTimesApi(private val client: AuthedHttpClient) {

    suspend fun listGroupsWithTimes(clubId: Int): List<TrainingGroupDto> =
        client.http.get("/api/training-times/$clubId").body()

    suspend fun createTime(clubId: Int, body: CreateTrainingTimeBody): TrainingTimeDto =
        client.http.post("/api/training-times/$clubId") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    /**
     * Both the club id and the time id go into the path, and the updated record is decoded from
     * the response.
     */
    suspend fun updateTime(clubId: Int, timeId: Int, body: UpdateTrainingTimeBody): TrainingTimeDto =
        client.http.put("/api/training-times/$clubId/$timeId") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    /**
     * The response is discarded without being read, so the caller gets Unit and no server body.
     */
    suspend fun deleteTime(clubId: Int, timeId: Int) {
        client.http.delete("/api/training-times/$clubId/$timeId")
    }
}
