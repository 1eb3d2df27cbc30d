package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import de.elronex.tt_tagebuch.shared.api.models.GaveUpFlagBody
import de.elronex.tt_tagebuch.shared.api.models.RemoveExternalTournamentParticipantBody
import de.elronex.tt_tagebuch.shared.api.models.SeededFlagBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentAddMatchResultBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentDeleteMatchResultBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentFinishMatchBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentMatchActiveBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentMatchDto
import de.elronex.tt_tagebuch.shared.api.models.TournamentMatchTableBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentReopenMatchBody

import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody

class TournamentsApi(
    private val client: AuthedHttpClient
) {
    /**
     * A getter, not a stored value, so every call uses whatever client.http holds at that moment
     * rather than a copy taken at construction.
     */
    private val http get() = client.http

    // ── Match state / results ──

    suspend fun listMatches(clubId: Int, tournamentId: Int): List<TournamentMatchDto> =
        http.get("/api/tournament/matches/$clubId/$tournamentId").body()

    /**
     * The response is not read; callers only get an answer by calling listMatches again.
     */
    suspend fun addMatchResult(body: TournamentAddMatchResultBody) {
        http.post("/api/tournament/match/result") { setBody(body) }
    }

    suspend fun deleteMatchResult(body: TournamentDeleteMatchResultBody) {
        // This DELETE carries a JSON body, and the result to remove is identified only there,
        // since the path has no ids.
        http.delete("/api/tournament/match/result") { setBody(body) }
    }

    suspend fun finishMatch(body: TournamentFinishMatchBody) {
        http.post("/api/tournament/match/finish") { setBody(body) }
    }

    suspend fun reopenMatch(body: TournamentReopenMatchBody) {
        http.post("/api/tournament/match/reopen") { setBody(body) }
    }

    suspend fun setMatchActive(
        clubId: Int,
        tournamentId: Int,
        matchId: Int,
        body: TournamentMatchActiveBody
    ) {
        // The ids are in the path, so the body carries just the new flag.
        http.put("/api/tournament/match/$clubId/$tournamentId/$matchId/active") { setBody(body) }
    }

    suspend fun setMatchTable(
        clubId: Int,
        tournamentId: Int,
        matchId: Int,
        body: TournamentMatchTableBody
    ) {
        http.put("/api/tournament/match/$clubId/$tournamentId/$matchId/table") { setBody(body) }
    }

    // ── External participants ─────────────────────────────

    suspend fun removeExternalParticipant(body: RemoveExternalTournamentParticipantBody) {
        // Like the result delete, the participant to remove is identified only by the body of the
        // DELETE.
        http.delete("/api/tournament/external-participant") { setBody(body) }
    }

    suspend fun updateExternalParticipantSeeded(
        clubId: Int,
        tournamentId: Int,
        participantId: Int,
        body: SeededFlagBody
    ) {
        http.put("/api/tournament/external-participant/$clubId/$tournamentId/$participantId/seeded") { setBody(body) }
    }

    suspend fun setExternalParticipantGaveUp(
        clubId: Int,
        tournamentId: Int,
        participantId: Int,
        body: GaveUpFlagBody
    ) {
        http.put("/api/tournament/external-participant/$clubId/$tournamentId/$participantId/gave-up") { setBody(body) }
    }

}
