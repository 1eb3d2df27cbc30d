/*
 * Wraps the server's tournament HTTP endpoints as suspending Kotlin calls. Each call builds one
 * Ktor request on the shared client from AuthedHttpClient, and any call with a return type decodes
 * the response body into that type. Identifiers travel in the URL path, as query parameters or
 * inside a serialized request body, depending on the endpoint. The calls share no state besides
 * the client, cache nothing and enforce no order between calls, so callers decide the order.
 * Several endpoints return an untyped JsonElement that the caller must interpret.
 */
package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import de.elronex.tt_tagebuch.shared.api.models.AddExternalTournamentParticipantBody
import de.elronex.tt_tagebuch.shared.api.models.AddMiniChampionshipBody
import de.elronex.tt_tagebuch.shared.api.models.AddStandardTournamentBody
import de.elronex.tt_tagebuch.shared.api.models.AddTournamentClassBody
import de.elronex.tt_tagebuch.shared.api.models.AssignParticipantToGroupBody
import de.elronex.tt_tagebuch.shared.api.models.CreateTournamentPairingBody
import de.elronex.tt_tagebuch.shared.api.models.DistributeTablesResponseDto
import de.elronex.tt_tagebuch.shared.api.models.GaveUpFlagBody
import de.elronex.tt_tagebuch.shared.api.models.InternalTournamentDetailDto
import de.elronex.tt_tagebuch.shared.api.models.InternalTournamentStatsDto
import de.elronex.tt_tagebuch.shared.api.models.InternalTournamentSummaryDto
import de.elronex.tt_tagebuch.shared.api.models.MergeTournamentPoolBody
import de.elronex.tt_tagebuch.shared.api.models.RemoveExternalTournamentParticipantBody
import de.elronex.tt_tagebuch.shared.api.models.ResetTournamentPoolBody
import de.elronex.tt_tagebuch.shared.api.models.SeededFlagBody
import de.elronex.tt_tagebuch.shared.api.models.SetTournamentModusBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentAddInternalParticipantBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentAddMatchResultBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentAdvanceStageBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentClassDto
import de.elronex.tt_tagebuch.shared.api.models.TournamentCleanupOrphanedBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentClubTournamentBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentCreateGroupMatchesBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentCreateGroupsBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentCreateGroupsPerClassBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentDeleteKnockoutBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentDeleteMatchResultBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentExternalParticipantRowDto
import de.elronex.tt_tagebuch.shared.api.models.TournamentFinishMatchBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentGetExternalParticipantsBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentGetParticipantsBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentManualAssignGroupsBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentMatchActiveBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentMatchDto
import de.elronex.tt_tagebuch.shared.api.models.TournamentMatchTableBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentParticipantRowDto
import de.elronex.tt_tagebuch.shared.api.models.TournamentRemoveInternalParticipantBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentReopenMatchBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentStartKnockoutBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentUpsertStagesBody
import de.elronex.tt_tagebuch.shared.api.models.UpdateParticipantClassBody
import de.elronex.tt_tagebuch.shared.api.models.UpdateTournamentClassBody
import de.elronex.tt_tagebuch.shared.api.models.UpdateTournamentMetaBody
import de.elronex.tt_tagebuch.shared.api.models.UpdateTournamentPairingBody
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import kotlinx.serialization.json.JsonElement

/**
 * Fetches tournament lists, single tournaments and internal tournament
 * statistics over the authenticated HTTP client.
 */
class TournamentsApi(private val client: AuthedHttpClient) {
    /**
     * The path carries the club id. The type filter is added as a query parameter only when it has
     * visible text, so null, "" and "   " all request the unfiltered list. The JSON array is
     * decoded into summary DTOs because of the declared return type.
     */
    suspend fun listTournaments(clubId: Int, type: String? = null): List<InternalTournamentSummaryDto> =
        client.http.get("/api/tournament/$clubId") {
            if (!type.isNullOrBlank()) parameter("type", type)
        }.body()

    /**
     * Decodes the detail DTO, then logs its numberOfTables to stdout. also returns the same
     * decoded object, so the log line never changes the result.
     */
    suspend fun getTournament(clubId: Int, tournamentId: Int): InternalTournamentDetailDto =
        client.http.get("/api/tournament/$clubId/$tournamentId").body<InternalTournamentDetailDto>().also {
            // Any Throwable from building or printing the log line is swallowed, so a logging
            // failure cannot fail a fetch that otherwise succeeded.
            try {
                println("[TournamentsApi] getTournament -> numberOfTables: ${it.numberOfTables}")
            } catch (_: Throwable) {}
        }

    /**
     * months is always sent. ageClassKeys is left out only when it is null, so an empty string is
     * still sent as an empty parameter, unlike the blank check in listTournaments. Example:
     * months=6 and ageClassKeys=null give /api/tournament/internal-stats/{clubId}?months=6.
     */
    suspend fun getInternalTournamentStats(
        clubId: Int,
        months: Int,
        ageClassKeys: String?,
    ): InternalTournamentStatsDto =
        client.http.get("/api/tournament/internal-stats/$clubId") {
            parameter("months", months)
            if (ageClassKeys != null) parameter("ageClassKeys", ageClassKeys)
        }.body<InternalTournamentStatsDto>()

    /**
     * Posts the serialized body and returns the tournament as the server reports it, decoded as a
     * detail DTO.
     */
    suspend fun addStandardTournament(body: AddStandardTournamentBody): InternalTournamentDetailDto =
        client.http.post("/api/tournament") {
            setBody(body)
        }.body()

    /**
     * Same flow as addStandardTournament, but on the mini endpoint with its own body type.
     */
    suspend fun addMiniChampionship(body: AddMiniChampionshipBody): InternalTournamentDetailDto =
        client.http.post("/api/tournament/mini") {
            setBody(body)
        }.body()

    /**
     * run only groups the log step and the request. Its last expression, the decoded detail DTO,
     * is the method's result.
     */
    suspend fun updateTournament(clubId: Int, tournamentId: Int, body: UpdateTournamentMetaBody): InternalTournamentDetailDto =
        run {
            // runCatching discards any failure from logging. The body's toString is printed before
            // the request is sent.
            runCatching { println("[TournamentsApi] updateTournament body: $body") }
            client.http.put("/api/tournament/${clubId}/${tournamentId}") {
                setBody(body)
            }.body()
        }

    /**
     * The response body is never read. The call suspends until the request completes and then
     * returns Unit, as every Unit-returning method below does.
     */
    suspend fun setModus(body: SetTournamentModusBody) {
        client.http.post("/api/tournament/modus") {
            setBody(body)
        }
    }

    /**
     * Uses PUT on /groups, while createGroupsPerClass uses POST on /groups/create and fillGroups
     * uses POST on /groups. The verb is what tells these routes apart.
     */
    suspend fun createEmptyGroups(body: TournamentCreateGroupsBody) {
        client.http.put("/api/tournament/groups") {
            setBody(body)
        }
    }

    // Suspending calls that post tournament group, match and table requests to the server.
    suspend fun createGroupsPerClass(body: TournamentCreateGroupsPerClassBody) {
        client.http.post("/api/tournament/groups/create") { setBody(body) }
    }

    /**
     * Unlike the reset and create calls, this one decodes the response into participant rows.
     */
    suspend fun fillGroups(body: TournamentClubTournamentBody): List<TournamentParticipantRowDto> =
        client.http.post("/api/tournament/groups") { setBody(body) }.body()

    suspend fun createGroupMatches(body: TournamentCreateGroupMatchesBody) {
        client.http.post("/api/tournament/matches/create") { setBody(body) }
    }

    /**
     * Takes the same body type as fillGroups and distributeTables, and reads no response.
     */
    suspend fun resetGroups(body: TournamentClubTournamentBody) {
        client.http.post("/api/tournament/groups/reset") { setBody(body) }
    }

    /**
     * Same body type as resetGroups but a different route. No response is read.
     */
    suspend fun resetMatches(body: TournamentClubTournamentBody) {
        client.http.post("/api/tournament/matches/reset") { setBody(body) }
    }

    /**
     * Has its own body type, unlike the reset calls. The response is ignored.
     */
    suspend fun cleanupOrphanedMatches(body: TournamentCleanupOrphanedBody) {
        client.http.post("/api/tournament/matches/cleanup-orphaned") { setBody(body) }
    }

    /**
     * The only group/match call here whose response is decoded into a dedicated DTO.
     */
    suspend fun distributeTables(body: TournamentClubTournamentBody): DistributeTablesResponseDto =
        client.http.post("/api/tournament/matches/distribute") { setBody(body) }.body()

    /**
     * clubId and tournamentId go in the query string here, not the path, e.g.
     * /api/tournament/groups?clubId=3&tournamentId=12. The result stays a raw JsonElement, so its
     * structure is not checked at compile time.
     */
    suspend fun getGroups(
        clubId: Int,
        tournamentId: Int,
    ): JsonElement =
        client.http.get("/api/tournament/groups") {
            parameter("clubId", clubId)
            parameter("tournamentId", tournamentId)
        }.body()

    /**
     * Accepts a nullable body and passes it to setBody unchanged. The response comes back as a raw
     * JsonElement.
     */
    suspend fun manualAssignGroups(body: TournamentManualAssignGroupsBody?): JsonElement =
        client.http.post("/api/tournament/groups/manual") {
            setBody(body)
        }.body()

    /**
     * Like the two pool calls below, this accepts a nullable body, forwards it as it is and reads
     * no response.
     */
    suspend fun assignParticipantToGroup(body: AssignParticipantToGroupBody?) {
        client.http.put("/api/tournament/participant/group") {
            setBody(body)
        }
    }

    suspend fun mergeClassesIntoPool(body: MergeTournamentPoolBody?) {
        client.http.post("/api/tournament/pools/merge") {
            setBody(body)
        }
    }

    suspend fun resetPool(body: ResetTournamentPoolBody?) {
        client.http.post("/api/tournament/pools/reset") {
            setBody(body)
        }
    }

    /** GET /api/tournament/classes/[clubId]/[tournamentId] */
    suspend fun listTournamentClasses(clubId: Int, tournamentId: Int): List<TournamentClassDto> =
        client.http.get("/api/tournament/classes/$clubId/$tournamentId").body()

    // Calls that add, update and delete tournament classes and list
    // tournament participants over the authenticated HTTP client.
    suspend fun addTournamentClass(
        clubId: Int,
        tournamentId: Int,
        body: AddTournamentClassBody,
    ): TournamentClassDto = client.http
        .post("/api/tournament/class/$clubId/$tournamentId") { setBody(body) }
        .body()

    /**
     * classId selects the class in the path, and the body holds the changes. The updated class is
     * decoded from the response.
     */
    suspend fun updateTournamentClass(
        clubId: Int,
        tournamentId: Int,
        classId: Int,
        body: UpdateTournamentClassBody,
    ): TournamentClassDto = client.http
        .put("/api/tournament/class/$clubId/$tournamentId/$classId") { setBody(body) }
        .body()

    /**
     * A DELETE with no body, since the three path ids select the class.
     */
    suspend fun deleteTournamentClass(clubId: Int, tournamentId: Int, classId: Int) {
        client.http.delete("/api/tournament/class/$clubId/$tournamentId/$classId")
    }

    /**
     * Uses POST for a read, so the filter travels in the body rather than in the query string.
     */
    suspend fun listInternalParticipants(
        body: TournamentGetParticipantsBody,
    ): List<TournamentParticipantRowDto> = client.http
        .post("/api/tournament/participants") { setBody(body) }
        .body()

    /**
     * Returns the participant rows decoded from the response, not Unit.
     */
    suspend fun addInternalParticipant(body: TournamentAddInternalParticipantBody): List<TournamentParticipantRowDto> =
        client.http.post("/api/tournament/participant") {
            setBody(body)
        }.body()

    /**
     * A DELETE that carries a serialized body, so the ids are inside the body rather than in the
     * URL.
     */
    suspend fun removeInternalParticipant(body: TournamentRemoveInternalParticipantBody) {
        client.http.delete("/api/tournament/participant") {
            setBody(body)
        }
    }

    /**
     * The three internal participant setters share the URL shape
     * /participant/{clubId}/{tournamentId}/{participantId}/ followed by class, seeded or gave-up,
     * with the new value in the body.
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

    /**
     * Same shape as updateParticipantClass, with the last segment seeded.
     */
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

    /**
     * Same shape as updateParticipantClass, with the last segment gave-up.
     */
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
     * Another read sent as a POST with its filter in the body.
     */
    suspend fun listExternalParticipants(body: TournamentGetExternalParticipantsBody): List<TournamentExternalParticipantRowDto> =
        client.http.post("/api/tournament/external-participants") {
            setBody(body)
        }.body()

    /**
     * Unlike addInternalParticipant, this returns nothing. Updated rows have to be fetched with
     * listExternalParticipants.
     */
    suspend fun addExternalParticipant(body: AddExternalTournamentParticipantBody) {
        client.http.post("/api/tournament/external-participant") {
            setBody(body)
        }
    }

    /**
     * The getter re-reads client.http on every access instead of storing it. It reaches the same
     * client the earlier methods use directly.
     */
    private val http get() = client.http

    // ── Match state / results ──

    suspend fun listMatches(clubId: Int, tournamentId: Int): List<TournamentMatchDto> =
        http.get("/api/tournament/matches/$clubId/$tournamentId").body()

    /**
     * The match and result data go only in the body. No response is read.
     */
    suspend fun addMatchResult(body: TournamentAddMatchResultBody) {
        http.post("/api/tournament/match/result") { setBody(body) }
    }

    /**
     * A DELETE with a serialized body on the same path that addMatchResult posts to.
     */
    suspend fun deleteMatchResult(body: TournamentDeleteMatchResultBody) {
        http.delete("/api/tournament/match/result") { setBody(body) }
    }

    /**
     * Finish and reopen are separate POST routes, each with its own body type.
     */
    suspend fun finishMatch(body: TournamentFinishMatchBody) {
        http.post("/api/tournament/match/finish") { setBody(body) }
    }

    suspend fun reopenMatch(body: TournamentReopenMatchBody) {
        http.post("/api/tournament/match/reopen") { setBody(body) }
    }

    /**
     * matchId is in the path and the active flag is in the body.
     */
    suspend fun setMatchActive(
        clubId: Int,
        tournamentId: Int,
        matchId: Int,
        body: TournamentMatchActiveBody
    ) {
        http.put("/api/tournament/match/$clubId/$tournamentId/$matchId/active") { setBody(body) }
    }

    /**
     * Same path shape as setMatchActive, ending in /table, with the table in the body.
     */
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
        // A DELETE with a body, mirroring removeInternalParticipant on the external-participant
        // route.
        http.delete("/api/tournament/external-participant") { setBody(body) }
    }

    /**
     * Mirrors updateParticipantSeeded under /external-participant and reuses SeededFlagBody.
     */
    suspend fun updateExternalParticipantSeeded(
        clubId: Int,
        tournamentId: Int,
        participantId: Int,
        body: SeededFlagBody
    ) {
        http.put("/api/tournament/external-participant/$clubId/$tournamentId/$participantId/seeded") { setBody(body) }
    }

    /**
     * Mirrors setParticipantGaveUp for external participants and reuses GaveUpFlagBody.
     */
    suspend fun setExternalParticipantGaveUp(
        clubId: Int,
        tournamentId: Int,
        participantId: Int,
        body: GaveUpFlagBody
    ) {
        http.put("/api/tournament/external-participant/$clubId/$tournamentId/$participantId/gave-up") { setBody(body) }
    }

    /**
     * The response to the knockout start is not read.
     */
    suspend fun startKnockout(body: TournamentStartKnockoutBody) {
        client.http.post("/api/tournament/knockout") {
            setBody(body)
        }
    }

    /**
     * A DELETE with a body on /matches/knockout.
     */
    suspend fun deleteKnockoutMatches(body: TournamentDeleteKnockoutBody) {
        client.http.delete("/api/tournament/matches/knockout") {
            setBody(body)
        }
    }

    /**
     * Like getGroups, this sends its ids as query parameters and returns raw JSON.
     */
    suspend fun getStages(clubId: Int, tournamentId: Int): JsonElement =
        client.http.get("/api/tournament/stages") {
            parameter("clubId", clubId)
            parameter("tournamentId", tournamentId)
        }.body()

    /**
     * PUT on the same /stages path that getStages reads. The server's JSON reply is returned
     * undecoded.
     */
    suspend fun upsertStages(body: TournamentUpsertStagesBody): JsonElement =
        client.http.put("/api/tournament/stages") {
            setBody(body)
        }.body()

    /**
     * Returns raw JSON.
     */
    suspend fun advanceStage(
        body: TournamentAdvanceStageBody,
    ): JsonElement =
        client.http.post("/api/tournament/stages/advance") {
            setBody(body)
        }.body()

    /**
     * Pairings are listed per class, so classId is a third path segment.
     */
    suspend fun listPairings(clubId: Int, tournamentId: Int, classId: Int): JsonElement =
        client.http.get("/api/tournament/pairings/$clubId/$tournamentId/$classId").body()

    /**
     * The pairing is created under a class id. The reply stays raw JSON.
     */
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
     * Addresses the pairing by its own id rather than by class, unlike createPairing.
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
     * A DELETE with no body. The response is ignored.
     */
    suspend fun deletePairing(clubId: Int, tournamentId: Int, pairingId: Int) {
        client.http.delete("/api/tournament/pairing/$clubId/$tournamentId/$pairingId")
    }

}
