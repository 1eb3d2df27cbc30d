package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import de.elronex.tt_tagebuch.shared.api.models.TournamentAdvanceStageBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentDeleteKnockoutBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentStartKnockoutBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentUpsertStagesBody
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import kotlinx.serialization.json.JsonElement

class TournamentsApi(private val client: AuthedHttpClient) {
    suspend fun startKnockout(body: TournamentStartKnockoutBody) {
        // The response is never read, so any result the server returns is dropped and callers get
        // Unit.
        client.http.post("/api/tournament/knockout") {
            setBody(body)
        }
    }

    suspend fun deleteKnockoutMatches(body: TournamentDeleteKnockoutBody) {
        // The knockout selection travels as a DELETE request body, not in the path or query, so it
        // arrives only where bodies are read on DELETE.
        client.http.delete("/api/tournament/matches/knockout") {
            setBody(body)
        }
    }

    /**
     * Both ids go in the query string, and stages come back as untyped JSON for callers to
     * interpret.
     */
    suspend fun getStages(clubId: Int, tournamentId: Int): JsonElement =
        client.http.get("/api/tournament/stages") {
            parameter("clubId", clubId)
            parameter("tournamentId", tournamentId)
        }.body()

    suspend fun upsertStages(body: TournamentUpsertStagesBody): JsonElement =
        client.http.put("/api/tournament/stages") {
            setBody(body)
        }.body()

    suspend fun advanceStage(
        body: TournamentAdvanceStageBody,
    ): JsonElement =
        client.http.post("/api/tournament/stages/advance") {
            setBody(body)
        }.body()
}
