/*
 * Wraps the club membership approval endpoints over the shared authenticated Ktor client: a GET
 * lists a club's pending join requests, and two POSTs send the same decision body type to approve
 * or reject one.
 */
package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import de.elronex.tt_tagebuch.shared.api.models.ClubAccessDecisionBody
import de.elronex.tt_tagebuch.shared.api.models.PendingUserClubJoinDto
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody

/**
 * Vereinsmitgliedschafts-Genehmigungen – endpoints: /api/clubs/pending/{clubId}, /api/clubs/approve, /api/clubs/reject.
 */
class ClubApprovalsApi(private val client: AuthedHttpClient) {
    suspend fun listPending(clubId: Int): List<PendingUserClubJoinDto> {
        // Ktor's typed body() call turns the response into the DTO list.
        return client.http.get("/api/clubs/pending/$clubId").body()
    }

    suspend fun approve(body: ClubAccessDecisionBody?) {
        client.http.post("/api/clubs/approve") {
            // The nullable body goes through unchanged, and the response is never read.
            setBody(body)
        }
    }

    suspend fun reject(body: ClubAccessDecisionBody?) {
        client.http.post("/api/clubs/reject") {
            setBody(body)
        }
    }
}
