package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import de.elronex.tt_tagebuch.shared.api.models.AddTournamentClassBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentClassDto
import de.elronex.tt_tagebuch.shared.api.models.TournamentGetParticipantsBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentParticipantRowDto
import de.elronex.tt_tagebuch.shared.api.models.UpdateTournamentClassBody
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody

// Calls that add, update and delete tournament classes and list
// tournament participants over the authenticated HTTP client.
class TournamentsApi(private val client: AuthedHttpClient) {

    /**
     * The club and tournament ids go in the path, and the reply is read as the created class.
     */
    suspend fun addTournamentClass(
        clubId: Int,
        tournamentId: Int,
        body: AddTournamentClassBody,
    ): TournamentClassDto = client.http
        .post("/api/tournament/class/$clubId/$tournamentId") { setBody(body) }
        .body()

    /**
     * Returns the class as the server sends it back after the update.
     */
    suspend fun updateTournamentClass(
        clubId: Int,
        tournamentId: Int,
        classId: Int,
        body: UpdateTournamentClassBody,
    ): TournamentClassDto = client.http
        .put("/api/tournament/class/$clubId/$tournamentId/$classId") { setBody(body) }
        .body()

    suspend fun deleteTournamentClass(clubId: Int, tournamentId: Int, classId: Int) {
        // The response is discarded and nothing is returned, so callers get no deleted class or
        // status back from this call.
        client.http.delete("/api/tournament/class/$clubId/$tournamentId/$classId")
    }

    /**
     * Uses POST so the filter goes in the request body rather than the URL.
     */
    suspend fun listInternalParticipants(
        body: TournamentGetParticipantsBody,
    ): List<TournamentParticipantRowDto> = client.http
        .post("/api/tournament/participants") { setBody(body) }
        .body()

}
