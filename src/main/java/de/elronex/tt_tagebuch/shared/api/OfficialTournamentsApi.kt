/*
 * Exposes the club-scoped official tournament endpoints as suspend calls over the Ktor client held
 * by AuthedHttpClient. Each method builds a path from the club id and, where needed, the
 * tournament id. It sends one request and decodes the response body into the declared DTO or a raw
 * JsonElement. The class holds no state besides the client, so calls are independent and need no
 * set order.
 */
package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import de.elronex.tt_tagebuch.shared.api.models.OfficialParsedTournamentEnvelopeDto
import de.elronex.tt_tagebuch.shared.api.models.OfficialParticipantStatusBody
import de.elronex.tt_tagebuch.shared.api.models.OfficialParticipantStatusResponseDto
import de.elronex.tt_tagebuch.shared.api.models.OfficialParticipationBucketDto
import de.elronex.tt_tagebuch.shared.api.models.OfficialPatchTournamentBody
import de.elronex.tt_tagebuch.shared.api.models.OfficialTournamentListRowDto
import de.elronex.tt_tagebuch.shared.api.models.OfficialTournamentUploadResultDto
import de.elronex.tt_tagebuch.shared.api.models.OfficialUpsertParticipationBody
import de.elronex.tt_tagebuch.shared.api.models.OfficialUpsertParticipationResponseDto

import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.get
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

import kotlinx.serialization.json.JsonElement

class OfficialTournamentsApi(
    private val client: AuthedHttpClient,
) {
    /**
     * Both list calls are GETs on the club path, and the result type alone decides how the JSON
     * body is decoded.
     */
    suspend fun listForClub(clubId: Int): List<OfficialTournamentListRowDto> =
        client.http.get("/api/official-tournaments/$clubId").body()

    suspend fun listParticipationSummary(clubId: Int): List<OfficialParticipationBucketDto> =
        client.http.get("/api/official-tournaments/$clubId/participations/summary").body()

    /**
     * Sends the PDF as one multipart form part named "pdf" with its own content type and
     * disposition headers, then decodes the upload result.
     */
    suspend fun uploadPdf(clubId: Int, pdfBytes: ByteArray, fileName: String = "turnier.pdf"): OfficialTournamentUploadResultDto =
        client.http.post("/api/official-tournaments/$clubId/upload") {
            contentType(ContentType.MultiPart.FormData)
            setBody(
                MultiPartFormDataContent(
                    formData {
                        // For example, a fileName of my"cup.pdf is sent as filename="mycup.pdf".
                        append("pdf", pdfBytes, Headers.build {
                            append(HttpHeaders.ContentType, "application/pdf")
                            // Quotes would break the quoted filename in the header
                            append(HttpHeaders.ContentDisposition, "filename=\"${fileName.replace("\"", "")}\"")
                        })
                    },
                ),
            )
        }.body()

    suspend fun getParsed(clubId: Int, tournamentId: Int): OfficialParsedTournamentEnvelopeDto =
        client.http.get("/api/official-tournaments/$clubId/$tournamentId").body()

    /**
     * Returns the undecoded JSON, so callers must read the fields they need themselves.
     */
    suspend fun patchTournament(clubId: Int, tournamentId: Int, body: OfficialPatchTournamentBody): JsonElement =
        client.http.patch("/api/official-tournaments/$clubId/$tournamentId") {
            // Sending a DTO through setBody needs a serializer installed on the client's HTTP
            // engine.
            setBody(body)
        }.body()

    /**
     * The response is never read, so this returns Unit.
     */
    suspend fun deleteTournament(clubId: Int, tournamentId: Int) {
        client.http.delete("/api/official-tournaments/$clubId/$tournamentId")
    }

    /**
     * Participation and status updates are both POSTs with a serialized body under the tournament
     * path, differing only in the last path segment.
     */
    suspend fun upsertParticipation(
        clubId: Int,
        tournamentId: Int,
        body: OfficialUpsertParticipationBody,
    ): OfficialUpsertParticipationResponseDto =
        client.http.post("/api/official-tournaments/$clubId/$tournamentId/participation") {
            setBody(body)
        }.body()

    suspend fun updateParticipantStatus(
        clubId: Int,
        tournamentId: Int,
        body: OfficialParticipantStatusBody,
    ): OfficialParticipantStatusResponseDto =
        client.http.post("/api/official-tournaments/$clubId/$tournamentId/status") {
            setBody(body)
        }.body()

    /**
     * Sends a POST with no body and hands back the raw JSON response.
     */
    suspend fun autoRegister(clubId: Int, tournamentId: Int): JsonElement =
        client.http.post("/api/official-tournaments/$clubId/$tournamentId/auto-register").body()
}
