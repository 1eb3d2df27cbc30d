/*
 * Lists, uploads and deletes a club's group photos through one shared client, keying each path by
 * the club ID and, for deletion, also by the photo ID. Listing unwraps a response object to its
 * photo list, while uploading posts a multipart form carrying a title, a description and the raw
 * image bytes.
 */
package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import de.elronex.tt_tagebuch.shared.api.models.MemberGroupPhotoDto
import de.elronex.tt_tagebuch.shared.api.models.MemberGroupPhotoListResponse
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

class MemberGroupPhotosApi(private val client: AuthedHttpClient) {
    suspend fun list(clubId: Int): List<MemberGroupPhotoDto> {
        val response = client.http.get("/api/member-group-photos/$clubId")
        // The body is decoded as a wrapper type, so only its photos field reaches the caller.
        return response.body<MemberGroupPhotoListResponse>().photos
    }

    suspend fun upload(clubId: Int, imageBytes: ByteArray, title: String, description: String) {
        client.http.post("/api/member-group-photos/$clubId") {
            contentType(ContentType.MultiPart.FormData)
            setBody(
                MultiPartFormDataContent(
                    formData {
                        // An empty or whitespace-only title becomes "Gruppenfoto"; the description
                        // is sent as given, even when empty.
                        append("title", title.ifBlank { "Gruppenfoto" })
                        append("description", description)
                        append(
                            "image",
                            imageBytes,
                            headers = HeadersBuilder().apply {
                                append(HttpHeaders.ContentType, "image/jpeg")
                                append(HttpHeaders.ContentDisposition, "filename=\"group.jpg\"")
                            }.build(),
                        )
                    },
                ),
            )
        }
    }

    suspend fun delete(clubId: Int, photoId: Int) {
        // The response is neither read nor returned, so callers get no result from this call.
        client.http.delete("/api/member-group-photos/$clubId/$photoId")
    }
}
