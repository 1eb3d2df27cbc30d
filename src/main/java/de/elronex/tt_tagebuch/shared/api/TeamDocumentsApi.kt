/*
 * Wraps the team-document REST endpoints in suspend calls on the shared authenticated Ktor client,
 * turning each JSON reply into DTOs. Documents are listed and uploaded under a club team's id,
 * while parse, download and delete address one document by its own id.
 */
package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import de.elronex.tt_tagebuch.shared.api.models.TeamDocumentDto
import de.elronex.tt_tagebuch.shared.api.models.TeamDocumentParseEnvelopeDto
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

class TeamDocumentsApi(private val client: AuthedHttpClient) {

    suspend fun listByClubTeam(clubTeamId: Int): List<TeamDocumentDto> =
        client.http.get("/api/team-documents/club-team/$clubTeamId").body()

    suspend fun upload(
        clubTeamId: Int,
        documentType: String,
        bytes: ByteArray,
        fileName: String,
        mimeType: String,
    ): TeamDocumentDto {
        // Builds a two-part form: a plain text field for the document type and a binary part with
        // the file bytes.
        val form =
            MultiPartFormDataContent(
                formData {
                    append("documentType", documentType)
                    append(
                        "document",
                        bytes,
                        Headers.build {
                            // The caller's MIME type labels the binary part itself, separate from
                            // the multipart type of the whole request.
                            append(HttpHeaders.ContentType, mimeType)
                            append(HttpHeaders.ContentDisposition, "filename=\"$fileName\"")
                        },
                    )
                },
            )
        return client.http.post("/api/team-documents/club-team/$clubTeamId/upload") {
            contentType(ContentType.MultiPart.FormData)
            setBody(form)
        }.body()
    }

    suspend fun parse(documentId: Int, leagueId: Int): TeamDocumentParseEnvelopeDto =
        client.http.post("/api/team-documents/$documentId/parse") {
            // The league id goes in the query string as "leagueid", so this POST sends no body.
            parameter("leagueid", leagueId)
        }.body()

    /**
     * Reads the whole file into memory as raw bytes rather than as JSON.
     */
    suspend fun download(documentId: Int): ByteArray =
        client.http.get("/api/team-documents/$documentId/download").body()

    suspend fun delete(documentId: Int) {
        // The reply is never read; the call returns nothing once the request completes.
        client.http.delete("/api/team-documents/$documentId")
    }
}
