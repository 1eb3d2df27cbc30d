/*
 * Wraps the club-team REST endpoints as suspend functions over the shared authenticated client.
 * Each call builds a relative path from the given ids, adds an optional query parameter or a
 * request body, and decodes the response into the declared return type through body(). The calls
 * keep no state between them and can be made in any order.
 */
package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import de.elronex.tt_tagebuch.shared.api.models.ClubLeagueOptionDto
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamCreateBody
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamDto
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamLineupRowDto
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamUpdateBody
import de.elronex.tt_tagebuch.shared.api.models.TeamLineupUpdateBody

import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody

class ClubTeamsApi(private val client: AuthedHttpClient) {

    suspend fun listClubTeams(clubId: Int, seasonId: Int? = null): List<ClubTeamDto> =
        client.http.get("/api/club-teams/club/$clubId") {
            // A null seasonId adds no seasonid parameter at all rather than an empty one, and
            // listLeagues below follows the same rule.
            seasonId?.let { parameter("seasonid", it) }
        }.body()

    suspend fun listLeagues(clubId: Int, seasonId: Int? = null): List<ClubLeagueOptionDto> =
        client.http.get("/api/club-teams/leagues/$clubId") {
            seasonId?.let { parameter("seasonid", it) }
        }.body()

    suspend fun getClubTeam(clubTeamId: Int): ClubTeamDto =
        client.http.get("/api/club-teams/$clubTeamId").body()

    suspend fun createClubTeam(clubId: Int, body: ClubTeamCreateBody): ClubTeamDto =
        client.http.post("/api/club-teams/club/$clubId") {
            setBody(body)
        }.body()

    suspend fun updateClubTeam(clubTeamId: Int, body: ClubTeamUpdateBody): ClubTeamDto =
        client.http.put("/api/club-teams/$clubTeamId") {
            setBody(body)
        }.body()

    suspend fun deleteClubTeam(clubTeamId: Int) {
        // The response is not read or decoded here, so nothing from the server's reply reaches the
        // caller.
        client.http.delete("/api/club-teams/$clubTeamId")
    }

    suspend fun getLineup(clubTeamId: Int, half: String): List<ClubTeamLineupRowDto> =
        client.http.get("/api/club-teams/$clubTeamId/lineup") {
            // half is forwarded as given, and this method does not check its value.
            parameter("half", half)
        }.body()

    suspend fun updateLineup(clubTeamId: Int, body: TeamLineupUpdateBody): List<ClubTeamLineupRowDto> =
        client.http.put("/api/club-teams/$clubTeamId/lineup") {
            setBody(body)
        }.body()
}
