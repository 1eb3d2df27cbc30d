/*
 * Wraps the diary member-activity endpoints as suspend calls on the Ktor HttpClient held by the
 * injected AuthedHttpClient. Each call builds its path from the club id and the entry id. list
 * reads the response into link rows, add posts the participant ids wrapped in a body object, and
 * remove appends the row id to the path and deletes it. No state is kept beyond the client.
 */
package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import de.elronex.tt_tagebuch.shared.api.models.AddMemberActivityParticipantsBody
import de.elronex.tt_tagebuch.shared.api.models.DiaryMemberActivityLink
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody

/**
 * `/api/diary-member-activities/{clubId}/{diaryDateOrGroupActivityId}`: Zuordnung Mitglied ↔ Tagebuch-Aktivität.
 *
 * - `diaryDateOrGroupActivityId` kann eine `diary_dates.id` ODER eine `group_activities.id` sein.
 * - GET  →  Liste der Mitgliedszeilen zum Eintrag.
 * - POST →  hängt Teilnehmer an.
 * - DELETE → entfernt eine Mitgliedszeile.
 */
public class DiaryMemberActivitiesApi internal constructor(
    private val client: AuthedHttpClient,
) {
    /**
     * body() takes its target type, List<DiaryMemberActivityLink>, from the declared return type
     * of this function.
     */
    public suspend fun list(clubId: Int, diaryDateOrGroupActivityId: Int): List<DiaryMemberActivityLink> =
        client.http.get("/api/diary-member-activities/$clubId/$diaryDateOrGroupActivityId").body()

    /**
     * The response is not read, so this returns Unit once the POST call completes.
     */
    public suspend fun add(clubId: Int, diaryDateOrGroupActivityId: Int, participantIds: List<Int>) {
        client.http.post("/api/diary-member-activities/$clubId/$diaryDateOrGroupActivityId") {
            setBody(AddMemberActivityParticipantsBody(participantIds))
        }
    }

    public suspend fun remove(clubId: Int, diaryDateOrGroupActivityId: Int, participantRowId: Int) {
        client.http.delete("/api/diary-member-activities/$clubId/$diaryDateOrGroupActivityId/$participantRowId")
    }
}
