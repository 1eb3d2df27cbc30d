package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import de.elronex.tt_tagebuch.shared.api.models.DistributeTablesResponseDto
import de.elronex.tt_tagebuch.shared.api.models.TournamentCleanupOrphanedBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentClubTournamentBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentCreateGroupMatchesBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentCreateGroupsPerClassBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentParticipantRowDto
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody

// Suspending calls that post tournament group, match and table requests to the server.
class TournamentsApi(private val client: AuthedHttpClient) {

    /**
     * The response is dropped unread, so whatever the server sends back never reaches the caller;
     * the same holds for the other Unit-returning calls.
     */
    suspend fun createGroupsPerClass(body: TournamentCreateGroupsPerClassBody) {
        client.http.post("/api/tournament/groups/create") { setBody(body) }
    }

    /**
     * Unlike the create and reset calls, the response is decoded into participant rows; a body
     * that doesn't fit the list shape makes body() throw.
     */
    suspend fun fillGroups(body: TournamentClubTournamentBody): List<TournamentParticipantRowDto> =
        client.http.post("/api/tournament/groups") { setBody(body) }.body()

    suspend fun createGroupMatches(body: TournamentCreateGroupMatchesBody) {
        client.http.post("/api/tournament/matches/create") { setBody(body) }
    }

    suspend fun resetGroups(body: TournamentClubTournamentBody) {
        client.http.post("/api/tournament/groups/reset") { setBody(body) }
    }

    suspend fun resetMatches(body: TournamentClubTournamentBody) {
        client.http.post("/api/tournament/matches/reset") { setBody(body) }
    }

    suspend fun cleanupOrphanedMatches(body: TournamentCleanupOrphanedBody) {
        client.http.post("/api/tournament/matches/cleanup-orphaned") { setBody(body) }
    }

    /**
     * The reply is decoded into DistributeTablesResponseDto, so a shape mismatch surfaces as an
     * exception rather than an empty result.
     */
    suspend fun distributeTables(body: TournamentClubTournamentBody): DistributeTablesResponseDto =
        client.http.post("/api/tournament/matches/distribute") { setBody(body) }.body()
}
