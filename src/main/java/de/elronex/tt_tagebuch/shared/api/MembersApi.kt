/*
 * Wraps the club-member HTTP endpoints as suspend functions over the shared Ktor client held by
 * the authenticated client. Each function sends exactly one request, putting club, member or note
 * ids into the path and other values into query parameters or a request body. Functions with a
 * declared return type decode the response body into the model types. The others return Unit and
 * do not read the response. The class holds no state of its own, so calls need no particular
 * order.
 */
package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import de.elronex.tt_tagebuch.shared.api.models.DiaryMemberNoteDto
import de.elronex.tt_tagebuch.shared.api.models.Member
import de.elronex.tt_tagebuch.shared.api.models.MemberPlayInterestRowDto
import de.elronex.tt_tagebuch.shared.api.models.MemberPlayInterestSetBody
import de.elronex.tt_tagebuch.shared.api.models.MemberQuickMutationResponse
import de.elronex.tt_tagebuch.shared.api.models.MemberSetBody
import de.elronex.tt_tagebuch.shared.api.models.MemberTransferRunBody

import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

import kotlinx.serialization.json.JsonObject

/**
 * HTTP wrappers for club member endpoints (list, edits, transfers, images).
 */
class MembersApi(private val client: AuthedHttpClient) {

    /**
     * The boolean is written into the path as text, so clubId 7 with the default gives
     * /api/clubmembers/get/7/true.
     */
    suspend fun listMembers(clubId: Int, showAll: Boolean = true): List<Member> =
        client.http.get("/api/clubmembers/get/$clubId/$showAll").body()

    suspend fun listPlayInterests(
        clubId: Int,
        seasonId: Int,
        lineupHalf: String?,
    ): List<MemberPlayInterestRowDto> =
        client.http.get("/api/clubmembers/play-interest/$clubId") {
            parameter("seasonId", seasonId)
            // Ktor's parameter() skips null values, so a null lineupHalf leaves the query with
            // only seasonId.
            parameter("lineupHalf", lineupHalf)
        }.body()

    suspend fun setPlayInterest(clubId: Int, body: MemberPlayInterestSetBody) {
        client.http.post("/api/clubmembers/play-interest/$clubId") {
            setBody(body)
        }
    }

    suspend fun setMember(clubId: Int, body: MemberSetBody) {
        client.http.post("/api/clubmembers/set/$clubId") {
            setBody(body)
        }
    }

    suspend fun updateRatingsFromMyTischtennis(clubId: Int) {
        // Sends no body and ignores the response content. Callers learn nothing beyond whether the
        // call completed.
        client.http.post("/api/clubmembers/update-ratings/$clubId")
    }

    /**
     * All four quick actions post with no body, addressing the member only through the path.
     */
    suspend fun quickUpdateTestMembership(clubId: Int, memberId: Int): MemberQuickMutationResponse =
        client.http.post("/api/clubmembers/quick-update-test-membership/$clubId/$memberId").body()

    suspend fun quickUpdateMemberFormHandedOver(clubId: Int, memberId: Int): MemberQuickMutationResponse =
        client.http.post("/api/clubmembers/quick-update-member-form/$clubId/$memberId").body()

    suspend fun quickDeactivateMember(clubId: Int, memberId: Int): MemberQuickMutationResponse =
        client.http.post("/api/clubmembers/quick-deactivate/$clubId/$memberId").body()

    suspend fun requestClickTtRegistration(clubId: Int, memberId: Int): MemberQuickMutationResponse =
        client.http.post("/api/clubmembers/clicktt-registration/$clubId/$memberId").body()

    /**
     * Unlike the other member calls, the member id is in the path and the club id goes in the
     * query string.
     */
    suspend fun listMemberNotes(clubId: Int, memberId: Int): List<DiaryMemberNoteDto> =
        client.http.get("/api/member-notes/$memberId") { parameter("clubId", clubId) }.body()

    suspend fun addMemberNote(
        clubId: Int,
        memberId: Int,
        content: String,
    ): List<DiaryMemberNoteDto> =
        client.http.post("/api/member-notes") {
            // The response is decoded as the full note list, which is returned instead of only the
            // created note.
            setBody(MemberNoteMutationBody(clubId = clubId, memberId = memberId, content = content))
        }.body()

    suspend fun deleteMemberNote(clubId: Int, noteId: Int): List<DiaryMemberNoteDto> =
        client.http.delete("/api/member-notes/$noteId") {
            // The DELETE carries a body with only clubId set, leaving the other fields at their
            // defaults.
            setBody(MemberNoteMutationBody(clubId = clubId))
        }.body()

    /**
     * Returns the undecoded JSON object, so callers must read its fields themselves.
     */
    suspend fun transferMembers(clubId: Int, body: MemberTransferRunBody): JsonObject =
        client.http.post("/api/clubmembers/transfer/$clubId") { setBody(body) }.body()

    suspend fun uploadMemberImage(
        clubId: Int,
        memberId: Int,
        imageBytes: ByteArray,
        makePrimary: Boolean = true,
    ) {
        client.http.post("/api/clubmembers/image/$clubId/$memberId") {
            // The flag is sent only when true, so makePrimary = false omits the parameter entirely
            // rather than sending "false".
            if (makePrimary) parameter("makePrimary", "true")
            contentType(ContentType.MultiPart.FormData)
            setBody(
                MultiPartFormDataContent(
                    formData {
                        // The bytes go in a form part named "image" that always declares
                        // image/jpeg and the filename member.jpg, whatever format the bytes really
                        // have.
                        append(
                            "image",
                            imageBytes,
                            io.ktor.http.Headers.build {
                                append(HttpHeaders.ContentType, "image/jpeg")
                                append(HttpHeaders.ContentDisposition, "filename=\"member.jpg\"")
                            },
                        )
                    },
                ),
            )
        }
    }
}
