/*
 * Wraps a club's training-group endpoints in suspend functions that send requests through the
 * shared client's http instance and decode the JSON replies into DTOs. Every path begins with the
 * club id, and group and member ids follow as further segments. The calls share no state and need
 * no order.
 */
package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import de.elronex.tt_tagebuch.shared.api.models.CreateClubTrainingGroupBody
import de.elronex.tt_tagebuch.shared.api.models.TrainingGroupDto
import de.elronex.tt_tagebuch.shared.api.models.UpdateClubTrainingGroupBody
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.call.body
import io.ktor.http.ContentType
import io.ktor.http.contentType

class TrainingGroupsApi(private val client: AuthedHttpClient) {
    /**
     * body() decodes the response into the declared return type, here a list of group DTOs.
     */
    suspend fun listGroups(clubId: Int): List<TrainingGroupDto> = client.http.get("/api/training-groups/$clubId").body()

    suspend fun listMemberGroups(clubId: Int, memberId: Int): List<TrainingGroupDto> =
        client.http.get("/api/training-groups/$clubId/member/$memberId").body()

    suspend fun addMemberToGroup(clubId: Int, groupId: Int, memberId: Int) {
        client.http.post("/api/training-groups/$clubId/$groupId/member/$memberId") {
            contentType(ContentType.Application.Json)
            // An empty JSON object is sent because all the data travels in the path.
            setBody("{}")
        }
    }

    suspend fun removeMemberFromGroup(clubId: Int, groupId: Int, memberId: Int) {
        client.http.delete("/api/training-groups/$clubId/$groupId/member/$memberId")
    }

    suspend fun createGroup(clubId: Int, name: String): TrainingGroupDto =
        client.http.post("/api/training-groups/$clubId") {
            contentType(ContentType.Application.Json)
            // The name is trimmed before sending, so " U12 " goes out as "U12".
            setBody(CreateClubTrainingGroupBody(name = name.trim()))
        }.body()

    suspend fun updateGroup(
        clubId: Int,
        groupId: Int,
        name: String,
        sortOrder: Int?,
    ): TrainingGroupDto = client.http.put("/api/training-groups/$clubId/$groupId") {
        contentType(ContentType.Application.Json)
        // A null sortOrder is passed on unchanged next to the trimmed name.
        setBody(UpdateClubTrainingGroupBody(name = name.trim(), sortOrder = sortOrder))
    }.body()

    suspend fun deleteGroup(clubId: Int, groupId: Int) {
        client.http.delete("/api/training-groups/$clubId/$groupId")
    }
}
