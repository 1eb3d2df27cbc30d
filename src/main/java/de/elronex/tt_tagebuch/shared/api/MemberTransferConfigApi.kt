/*
 * Reads, saves and deletes one club's member-transfer configuration and starts a transfer run, all
 * under /api/member-transfer-config/{clubId} on the shared client.
 */
package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import de.elronex.tt_tagebuch.shared.api.models.MemberTransferConfigEnvelope
import de.elronex.tt_tagebuch.shared.api.models.MemberTransferConfigRunRequest
import de.elronex.tt_tagebuch.shared.api.models.MemberTransferConfigSaveBody
import de.elronex.tt_tagebuch.shared.api.models.MemberTransferRunResponse
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody

/**
 * The club's saved member-transfer configuration; a transfer run uses the stored configuration.
 */
class MemberTransferConfigApi(private val client: AuthedHttpClient) {
    suspend fun get(clubId: Int): MemberTransferConfigEnvelope =
        client.http.get("/api/member-transfer-config/$clubId").body()

    /**
     * Save posts the whole body and returns the envelope exactly as the server answers it.
     */
    suspend fun save(clubId: Int, body: MemberTransferConfigSaveBody): MemberTransferConfigEnvelope =
        client.http.post("/api/member-transfer-config/$clubId") { setBody(body) }.body()

    /**
     * Delete also answers with an envelope, which the caller receives instead of a bare status.
     */
    suspend fun delete(clubId: Int): MemberTransferConfigEnvelope =
        client.http.delete("/api/member-transfer-config/$clubId").body()

    /**
     * A run is a POST to the /transfer sub-path, and its response type differs from the
     * configuration envelope.
     */
    suspend fun transferMembers(clubId: Int, body: MemberTransferConfigRunRequest): MemberTransferRunResponse =
        client.http.post("/api/member-transfer-config/$clubId/transfer") { setBody(body) }.body()
}
