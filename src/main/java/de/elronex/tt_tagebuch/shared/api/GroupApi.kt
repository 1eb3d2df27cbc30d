package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import de.elronex.tt_tagebuch.shared.api.models.CreateTrainingGroupBody
import de.elronex.tt_tagebuch.shared.api.models.DeleteTrainingGroupBody
import de.elronex.tt_tagebuch.shared.api.models.DiaryPlanGroup
import de.elronex.tt_tagebuch.shared.api.models.UpdateTrainingGroupBody

import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody

// `:shared` API surface — Training groups (Group) --------------------
//
// All training-group endpoints live under the `/api/group/...` path:
//   - GET    /api/group/{clubId}/{diaryDateId}  → list groups of a diary date
//   - POST   /api/group                         → create a group
//   - PUT    /api/group/{groupId}               → update a group
//   - DELETE /api/group/{groupId}               → delete a group (with request body)
class GroupApi(private val client: AuthedHttpClient) {

    /**
     * The path takes clubId first and diaryDateId second, as in the route listed above.
     */
    suspend fun listForDiaryDate(clubId: Int, diaryDateId: Int): List<DiaryPlanGroup> =
        client.http.get("/api/group/${clubId}/${diaryDateId}").body()

    suspend fun create(body: CreateTrainingGroupBody): DiaryPlanGroup =
        client.http.post("/api/group") { setBody(body) }.body()

    /**
     * Returns the group decoded from the server's response, not the body that was sent.
     */
    suspend fun update(groupId: Int, body: UpdateTrainingGroupBody): DiaryPlanGroup =
        client.http.put("/api/group/${groupId}") { setBody(body) }.body()

    suspend fun delete(groupId: Int, body: DeleteTrainingGroupBody) {
        // Unlike the other calls, this DELETE sends a request body. Its response is never read, so
        // the caller gets nothing back.
        client.http.delete("/api/group/${groupId}") { setBody(body) }
    }
}
