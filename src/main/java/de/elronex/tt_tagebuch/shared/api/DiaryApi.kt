/*
 * Wraps the REST endpoints for a club's training diary: dates, their planned and freeform
 * activities, notes and tags. Each method sends one HTTP request through the shared `client.http`
 * instance and keeps no state between calls. Methods with a return type read the response with
 * Ktor's `body()` as that type. Unit methods send the request and never read the response.
 */
package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import de.elronex.tt_tagebuch.shared.api.models.AddDiaryNoteRequest
import de.elronex.tt_tagebuch.shared.api.models.AddDiaryPlanGroupActivityRequest
import de.elronex.tt_tagebuch.shared.api.models.AddFreeformActivityBody
import de.elronex.tt_tagebuch.shared.api.models.CreateDiaryDateRequest
import de.elronex.tt_tagebuch.shared.api.models.CreateDiaryPlanActivityRequest
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem
import de.elronex.tt_tagebuch.shared.api.models.DiaryFreeformActivity
import de.elronex.tt_tagebuch.shared.api.models.DiaryNote
import de.elronex.tt_tagebuch.shared.api.models.DiaryTag
import de.elronex.tt_tagebuch.shared.api.models.LinkDiaryTagRequest
import de.elronex.tt_tagebuch.shared.api.models.UpdateDiaryPlanActivityOrderRequest
import de.elronex.tt_tagebuch.shared.api.models.UpdateDiaryPlanActivityRequest
import de.elronex.tt_tagebuch.shared.api.models.UpdateDiaryTimesRequest
import de.elronex.tt_tagebuch.shared.api.models.UpdateNestedPlanGroupActivityRequest

import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody

/**
 * Holds only the authenticated client. Every endpoint below goes through `client.http`, so headers
 * and base settings come from that client.
 */
class DiaryApi(private val client: AuthedHttpClient) {
    suspend fun listDates(clubId: Int): List<DiaryDate> =
        client.http.get("/api/diary/$clubId").body()

    suspend fun listFreeformActivities(diaryDateId: Int): List<DiaryFreeformActivity> =
        client.http.get("/api/activities/$diaryDateId").body()

    /**
     * Only the description is trimmed before sending, so "  Warm-up " goes out as "Warm-up". The
     * response is read as the single created activity.
     */
    suspend fun addFreeformActivity(diaryDateId: Int, description: String): DiaryFreeformActivity =
        client.http.post("/api/activities/add") {
            setBody(AddFreeformActivityBody(diaryDateId = diaryDateId, description = description.trim()))
        }.body()

    suspend fun listDateActivities(clubId: Int, diaryDateId: Int): List<DiaryDateActivityItem> =
        client.http.get("/api/diary-date-activities/$clubId/$diaryDateId").body()

    /**
     * The body is nullable and handed to `setBody` unchanged. The club ID goes in the path rather
     * than the body.
     */
    suspend fun createDateActivity(clubId: Int, body: CreateDiaryPlanActivityRequest?) {
        client.http.post("/api/diary-date-activities/$clubId") {
            setBody(body)
        }
    }

    suspend fun addDateGroupActivity(body: AddDiaryPlanGroupActivityRequest?) {
        client.http.post("/api/diary-date-activities/group") {
            setBody(body)
        }
    }

    suspend fun updateDateActivity(clubId: Int, activityId: Int, body: UpdateDiaryPlanActivityRequest?) {
        client.http.put("/api/diary-date-activities/$clubId/$activityId") {
            setBody(body)
        }
    }

    /**
     * The body carries only the new `orderId`. Club and activity are named in the path.
     */
    suspend fun updateDateActivityOrder(clubId: Int, activityId: Int, orderId: Int) {
        client.http.put("/api/diary-date-activities/$clubId/$activityId/order") {
            setBody(UpdateDiaryPlanActivityOrderRequest(orderId))
        }
    }

    suspend fun deleteDateActivity(clubId: Int, activityId: Int) {
        client.http.delete("/api/diary-date-activities/$clubId/$activityId")
    }

    /**
     * Uses the `group` segment of the path, so this call updates a nested group activity and not a
     * top-level plan activity.
     */
    suspend fun updateNestedGroupActivity(clubId: Int, groupActivityId: Int, body: UpdateNestedPlanGroupActivityRequest?) {
        client.http.put("/api/diary-date-activities/group/$clubId/$groupActivityId") {
            setBody(body)
        }
    }

    suspend fun deleteNestedGroupActivity(clubId: Int, groupActivityId: Int) {
        client.http.delete("/api/diary-date-activities/group/$clubId/$groupActivityId")
    }

    /**
     * `excludeFromBilling` defaults to false here. `date` and both times are sent as given
     * strings, with no parsing or checks on the client side.
     */
    suspend fun createDate(
        clubId: Int,
        date: String,
        trainingStart: String,
        trainingEnd: String,
        excludeFromBilling: Boolean = false,
    ): DiaryDate =
        client.http.post("/api/diary/$clubId") {
            setBody(
                CreateDiaryDateRequest(
                    date = date,
                    trainingStart = trainingStart,
                    trainingEnd = trainingEnd,
                    excludeFromBilling = excludeFromBilling,
                ),
            )
        }.body()

    /**
     * The date to change travels as `dateId` in the body, while the path carries only the club.
     * `excludeFromBilling` defaults to null, unlike the false default in `createDate`, so a caller
     * can leave it out of the request.
     */
    suspend fun updateTimes(
        clubId: Int,
        dateId: Int,
        trainingStart: String,
        trainingEnd: String,
        excludeFromBilling: Boolean? = null,
    ): DiaryDate =
        client.http.put("/api/diary/$clubId") {
            setBody(
                UpdateDiaryTimesRequest(
                    dateId = dateId,
                    trainingStart = trainingStart,
                    trainingEnd = trainingEnd,
                    excludeFromBilling = excludeFromBilling,
                ),
            )
        }.body()

    suspend fun deleteDate(clubId: Int, dateId: Int) {
        client.http.delete("/api/diary/$clubId/$dateId")
    }

    /**
     * Unlike `addFreeformActivity`, the content is not trimmed. The response is read as a list of
     * notes and not as the single note that was added.
     */
    suspend fun addNote(diaryDateId: Int, content: String): List<DiaryNote> =
        client.http.post("/api/diary/note") {
            setBody(AddDiaryNoteRequest(diaryDateId, content))
        }.body()

    /**
     * Deleting also returns a list of notes, read from the response body.
     */
    suspend fun deleteNote(noteId: Int): List<DiaryNote> =
        client.http.delete("/api/diary/note/$noteId").body()

    /**
     * The body is a one-entry map with the key "name" rather than a request model.
     */
    suspend fun createTag(name: String): DiaryTag =
        client.http.post("/api/tags") { setBody(mapOf("name" to name)) }.body()

    suspend fun listTags(): List<DiaryTag> =
        client.http.get("/api/tags").body()

    /**
     * Diary date and tag go in the body and the club in the path. The response is read as a list
     * of tags.
     */
    suspend fun linkTag(clubId: Int, diaryDateId: Int, tagId: Int): List<DiaryTag> =
        client.http.post("/api/diary/tag/$clubId/add-tag") {
            setBody(LinkDiaryTagRequest(diaryDateId, tagId))
        }.body()

    /**
     * `tagId` is sent as a query parameter, for example `?tagId=7`, and no diary date ID is sent.
     */
    suspend fun removeTag(clubId: Int, tagId: Int) {
        client.http.delete("/api/diary/$clubId/tag") {
            parameter("tagId", tagId)
        }
    }
}
