/*
 * Wraps the club endpoints in suspend calls on the http client held by AuthedHttpClient, decoding
 * responses into Club or List<Club>; updateClubSettings and requestAccess ignore whatever the
 * server returns.
 */
package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import de.elronex.tt_tagebuch.shared.api.models.Club
import de.elronex.tt_tagebuch.shared.api.models.UpdateClubSettingsBody

import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody

class ClubsApi(private val client: AuthedHttpClient) {
    suspend fun listClubs(): List<Club> = client.http.get("/api/clubs").body()

    /**
     * The name is trimmed before it is sent, so leading or trailing whitespace never reaches the
     * server.
     */
    suspend fun createClub(name: String): Club = client.http.post("/api/clubs") {
        setBody(CreateClubBody(name.trim()))
    }.body()

    suspend fun getClub(clubId: Int): Club = client.http.get("/api/clubs/$clubId").body()

    suspend fun updateClubSettings(clubId: Int, body: UpdateClubSettingsBody) {
        client.http.put("/api/clubs/$clubId/settings") {
            setBody(body)
        }
    }

    /**
     * Access is requested by a plain GET with no body.
     */
    suspend fun requestAccess(clubId: Int) {
        client.http.get("/api/clubs/request/$clubId")
    }
}
