/*
 * Queries the backend's session status endpoint with the authenticated client and returns the
 * decoded SessionStatusResponse.
 */
package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import de.elronex.tt_tagebuch.shared.api.models.SessionStatusResponse
import io.ktor.client.call.body
import io.ktor.client.request.get

class SessionApi(
    private val client: AuthedHttpClient
) {

    suspend fun status(): SessionStatusResponse {
        val http = client.http
        return http.get("/api/session/status").body()
    }
}
