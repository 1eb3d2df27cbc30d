package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import de.elronex.tt_tagebuch.shared.api.models.AddMiniChampionshipBody
import de.elronex.tt_tagebuch.shared.api.models.AddStandardTournamentBody
import de.elronex.tt_tagebuch.shared.api.models.InternalTournamentDetailDto
import de.elronex.tt_tagebuch.shared.api.models.SetTournamentModusBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentCreateGroupsBody
import de.elronex.tt_tagebuch.shared.api.models.UpdateTournamentMetaBody

import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody

class TournamentsApi(private val client: AuthedHttpClient) {
    /**
     * The reply is decoded straight into InternalTournamentDetailDto; a reply of another shape
     * throws instead of returning.
     */
    suspend fun addStandardTournament(body: AddStandardTournamentBody): InternalTournamentDetailDto =
        client.http.post("/api/tournament") {
            setBody(body)
        }.body()

    suspend fun addMiniChampionship(body: AddMiniChampionshipBody): InternalTournamentDetailDto =
        client.http.post("/api/tournament/mini") {
            setBody(body)
        }.body()

    suspend fun updateTournament(clubId: Int, tournamentId: Int, body: UpdateTournamentMetaBody): InternalTournamentDetailDto =
        run {
            // Wrapped in runCatching so a failure while formatting or printing the body never
            // stops the update request from being sent.
            runCatching { println("[TournamentsApi] updateTournament body: $body") }
            client.http.put("/api/tournament/${clubId}/${tournamentId}") {
                setBody(body)
            }.body()
        }

    /**
     * The response is never read, so callers learn only that the call finished, not the resulting
     * tournament state.
     */
    suspend fun setModus(body: SetTournamentModusBody) {
        client.http.post("/api/tournament/modus") {
            setBody(body)
        }
    }

    suspend fun createEmptyGroups(body: TournamentCreateGroupsBody) {
        client.http.put("/api/tournament/groups") {
            setBody(body)
        }
    }

}
