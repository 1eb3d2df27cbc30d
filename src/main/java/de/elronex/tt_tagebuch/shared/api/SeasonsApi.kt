/*
 * Reads seasons from the backend through the authenticated client's HTTP instance and returns
 * either the full list or the current season.
 */
package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import de.elronex.tt_tagebuch.shared.api.models.SeasonDto
import io.ktor.client.call.body
import io.ktor.client.request.get

class SeasonsApi(
    private val client: AuthedHttpClient
) {

    suspend fun listSeasons(): List<SeasonDto> {
        val http = client.http
        // body() converts the response into the declared return type.
        return http.get("/api/seasons").body()
    }

    suspend fun getCurrentSeason(): SeasonDto {
        val http = client.http
        return http.get("/api/seasons/current").body()
    }
}
