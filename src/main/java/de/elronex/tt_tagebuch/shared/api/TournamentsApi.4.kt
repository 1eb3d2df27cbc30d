package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import de.elronex.tt_tagebuch.shared.api.models.AssignParticipantToGroupBody
import de.elronex.tt_tagebuch.shared.api.models.MergeTournamentPoolBody
import de.elronex.tt_tagebuch.shared.api.models.ResetTournamentPoolBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentClassDto
import de.elronex.tt_tagebuch.shared.api.models.TournamentManualAssignGroupsBody
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import kotlinx.serialization.json.JsonElement

/**
 * Every path here is relative, so requests go wherever client.http resolves them.
 */
class TournamentsApi(private val client: AuthedHttpClient) {
    suspend fun getGroups(
        clubId: Int,
        tournamentId: Int,
    ): JsonElement =
        client.http.get("/api/tournament/groups") {
            // Both ids travel as query parameters here, while listTournamentClasses puts the same
            // ids into the path.
            parameter("clubId", clubId)
            parameter("tournamentId", tournamentId)
        }.body()

    /**
     * The reply stays untyped JSON, so callers must pick out fields themselves.
     */
    suspend fun manualAssignGroups(body: TournamentManualAssignGroupsBody?): JsonElement =
        client.http.post("/api/tournament/groups/manual") {
            setBody(body)
        }.body()

    /**
     * The response is never read; callers learn only whether the call threw.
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

}
