/*
 * Exposes the participant endpoints for a diary date as suspend calls over the shared
 * authenticated Ktor client, sending ids in the path or as a serialized request model.
 */
package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import de.elronex.tt_tagebuch.shared.api.models.DiaryTrainingParticipant
import de.elronex.tt_tagebuch.shared.api.models.ParticipantGroupRequest
import de.elronex.tt_tagebuch.shared.api.models.ParticipantMutationRequest
import de.elronex.tt_tagebuch.shared.api.models.ParticipantStatusRequest

import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody

class ParticipantsApi(private val client: AuthedHttpClient) {
    /**
     * The date id goes into the path, and the response body is decoded into the participant list.
     */
    suspend fun listForDate(diaryDateId: Int): List<DiaryTrainingParticipant> =
        client.http.get("/api/participants/$diaryDateId").body()

    suspend fun add(diaryDateId: Int, memberId: Int): DiaryTrainingParticipant =
        client.http.post("/api/participants/add") {
            setBody(ParticipantMutationRequest(diaryDateId, memberId))
        }.body()

    /**
     * Unlike add, the response is neither read nor returned, so this call yields no participant
     * data.
     */
    suspend fun remove(diaryDateId: Int, memberId: Int) {
        client.http.post("/api/participants/remove") {
            setBody(ParticipantMutationRequest(diaryDateId, memberId))
        }
    }

    /**
     * The status string is wrapped as given; no value is checked here.
     */
    suspend fun updateAttendanceStatus(diaryDateId: Int, memberId: Int, attendanceStatus: String) {
        client.http.put("/api/participants/$diaryDateId/$memberId/status") {
            setBody(ParticipantStatusRequest(attendanceStatus))
        }
    }

    /**
     * A null groupId is wrapped as is, with no check.
     */
    suspend fun updateParticipantGroup(diaryDateId: Int, memberId: Int, groupId: Int?) {
        client.http.put("/api/participants/$diaryDateId/$memberId/group") {
            setBody(ParticipantGroupRequest(groupId))
        }
    }
}
