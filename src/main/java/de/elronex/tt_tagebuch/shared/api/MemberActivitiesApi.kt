/*
 * Fetches a member's activity statistics and most recent participations with HTTP GET requests,
 * building each path from the club and member IDs and decoding the response body into a list of
 * DTOs.
 */
package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import de.elronex.tt_tagebuch.shared.api.models.MemberActivityStatDto
import de.elronex.tt_tagebuch.shared.api.models.MemberLastParticipationDto
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter

class MemberActivitiesApi(private val client: AuthedHttpClient) {
    /**
     * The period is sent as a query parameter, defaulting to "year"; body() takes its target type
     * from the function's declared return type.
     */
    suspend fun listActivityStats(clubId: Int, memberId: Int, period: String = "year"): List<MemberActivityStatDto> =
        client.http.get("/api/member-activities/$clubId/$memberId") { parameter("period", period) }.body()

    suspend fun listLastParticipations(clubId: Int, memberId: Int, limit: Int = 12): List<MemberLastParticipationDto> =
        client.http.get("/api/member-activities/$clubId/$memberId/last-participations") {
            // Sent as the limit query parameter, so an omitted argument yields ?limit=12.
            parameter("limit", limit)
        }.body()
}
