package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import de.elronex.tt_tagebuch.shared.api.models.CreateTournamentPairingBody
import de.elronex.tt_tagebuch.shared.api.models.UpdateTournamentPairingBody
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import kotlinx.serialization.json.JsonElement

class TournamentsApi(
    private val client: AuthedHttpClient,
) {
    /**
     * Returns raw JSON, left for callers to decode.
     */
    suspend fun listPairings(clubId: Int, tournamentId: Int, classId: Int): JsonElement =
        client.http.get("/api/tournament/pairings/$clubId/$tournamentId/$classId").body()

    suspend fun createPairing(
        clubId: Int,
        tournamentId: Int,
        classId: Int,
        body: CreateTournamentPairingBody,
    ): JsonElement =
        client.http.post("/api/tournament/pairing/$clubId/$tournamentId/$classId") {
            setBody(body)
        }.body()

    /**
     * Unlike create, the path takes the pairing id where the class id would go, so the pairing is
     * addressed directly.
     */
    suspend fun updatePairing(
        clubId: Int,
        tournamentId: Int,
        pairingId: Int,
        body: UpdateTournamentPairingBody,
    ): JsonElement =
        client.http.put("/api/tournament/pairing/$clubId/$tournamentId/$pairingId") {
            setBody(body)
        }.body()

    /**
     * The response body is never read and nothing is returned, so callers get no server reply from
     * a delete.
     */
    suspend fun deletePairing(clubId: Int, tournamentId: Int, pairingId: Int) {
        client.http.delete("/api/tournament/pairing/$clubId/$tournamentId/$pairingId")
    }

}
