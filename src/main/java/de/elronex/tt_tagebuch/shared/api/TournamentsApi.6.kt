package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import de.elronex.tt_tagebuch.shared.api.models.AddExternalTournamentParticipantBody
import de.elronex.tt_tagebuch.shared.api.models.GaveUpFlagBody
import de.elronex.tt_tagebuch.shared.api.models.SeededFlagBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentAddInternalParticipantBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentExternalParticipantRowDto
import de.elronex.tt_tagebuch.shared.api.models.TournamentGetExternalParticipantsBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentParticipantRowDto
import de.elronex.tt_tagebuch.shared.api.models.TournamentRemoveInternalParticipantBody
import de.elronex.tt_tagebuch.shared.api.models.UpdateParticipantClassBody

import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody

class TournamentsApi(private val client: AuthedHttpClient) {
    /**
     * Decodes the reply as a list of participant rows, so the server must answer this request with
     * a JSON array of that shape.
     */
    suspend fun addInternalParticipant(body: TournamentAddInternalParticipantBody): List<TournamentParticipantRowDto> =
        client.http.post("/api/tournament/participant") {
            setBody(body)
        }.body()

    /**
     * The participant to remove travels in the DELETE request body rather than in the path, and
     * the response is not read.
     */
    suspend fun removeInternalParticipant(body: TournamentRemoveInternalParticipantBody) {
        client.http.delete("/api/tournament/participant") {
            setBody(body)
        }
    }

    /**
     * The three ids go straight into the path; being Int values they need no escaping. Any
     * response body is discarded.
     */
    suspend fun updateParticipantClass(
        clubId: Int,
        tournamentId: Int,
        participantId: Int,
        body: UpdateParticipantClassBody,
    ) {
        client.http.put("/api/tournament/participant/$clubId/$tournamentId/$participantId/class") {
            setBody(body)
        }
    }

    suspend fun updateParticipantSeeded(
        clubId: Int,
        tournamentId: Int,
        participantId: Int,
        body: SeededFlagBody,
    ) {
        client.http.put("/api/tournament/participant/$clubId/$tournamentId/$participantId/seeded") {
            setBody(body)
        }
    }

    suspend fun setParticipantGaveUp(
        clubId: Int,
        tournamentId: Int,
        participantId: Int,
        body: GaveUpFlagBody,
    ) {
        client.http.put("/api/tournament/participant/$clubId/$tournamentId/$participantId/gave-up") {
            setBody(body)
        }
    }

    /**
     * A read sent as POST so the filter can be carried in the body.
     */
    suspend fun listExternalParticipants(body: TournamentGetExternalParticipantsBody): List<TournamentExternalParticipantRowDto> =
        client.http.post("/api/tournament/external-participants") {
            setBody(body)
        }.body()

    /**
     * Unlike the internal add, this returns nothing from the response.
     */
    suspend fun addExternalParticipant(body: AddExternalTournamentParticipantBody) {
        client.http.post("/api/tournament/external-participant") {
            setBody(body)
        }
    }
}
