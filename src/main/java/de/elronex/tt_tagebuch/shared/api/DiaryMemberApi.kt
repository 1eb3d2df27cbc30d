/*
 * Wraps the club's diary-member note and tag endpoints: each suspend call sends one Ktor request
 * through the shared authenticated client and decodes the response body into a DTO list. Note
 * calls return note lists and tag calls return tag-link lists, so every mutation hands back the
 * same type as its matching list call.
 */
package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import de.elronex.tt_tagebuch.shared.api.models.AddDiaryMemberNoteBody
import de.elronex.tt_tagebuch.shared.api.models.DiaryMemberNoteDto
import de.elronex.tt_tagebuch.shared.api.models.DiaryMemberTagLinkDto
import de.elronex.tt_tagebuch.shared.api.models.DiaryMemberTagMutationBody
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody

class DiaryMemberApi(
    private val client: AuthedHttpClient,
) {
    /**
     * The diary date and the member travel as query parameters, while the club id sits in the
     * path.
     */
    suspend fun listNotes(clubId: Int, diaryDateId: Int, memberId: Int): List<DiaryMemberNoteDto> =
        client.http.get("/api/diarymember/$clubId/note") {
            parameter("diaryDateId", diaryDateId)
            parameter("memberId", memberId)
        }.body()

    suspend fun addNote(clubId: Int, body: AddDiaryMemberNoteBody): List<DiaryMemberNoteDto> =
        client.http.post("/api/diarymember/$clubId/note") {
            setBody(body)
        }.body()

    /**
     * The note id goes in the path, but the diary date and member still go along as query
     * parameters, as in listNotes.
     */
    suspend fun deleteNote(clubId: Int, noteId: Int, diaryDateId: Int, memberId: Int): List<DiaryMemberNoteDto> =
        client.http.delete("/api/diarymember/$clubId/note/$noteId") {
            parameter("diaryDateId", diaryDateId)
            parameter("memberId", memberId)
        }.body()

    suspend fun listTags(clubId: Int, diaryDateId: Int, memberId: Int): List<DiaryMemberTagLinkDto> =
        client.http.get("/api/diarymember/$clubId/tag") {
            parameter("diaryDateId", diaryDateId)
            parameter("memberId", memberId)
        }.body()

    suspend fun addTag(clubId: Int, body: DiaryMemberTagMutationBody): List<DiaryMemberTagLinkDto> =
        client.http.post("/api/diarymember/$clubId/tag") {
            setBody(body)
        }.body()

    /**
     * Removal posts the same body type as addTag to a separate /remove path instead of sending an
     * HTTP DELETE.
     */
    suspend fun removeTag(clubId: Int, body: DiaryMemberTagMutationBody): List<DiaryMemberTagLinkDto> =
        client.http.post("/api/diarymember/$clubId/tag/remove") {
            setBody(body)
        }.body()
}
