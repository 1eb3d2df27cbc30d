package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import de.elronex.tt_tagebuch.shared.api.models.InternalTournamentDetailDto
import de.elronex.tt_tagebuch.shared.api.models.InternalTournamentStatsDto
import de.elronex.tt_tagebuch.shared.api.models.InternalTournamentSummaryDto
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter

/**
 * Fetches tournament lists, single tournaments and internal tournament
 * statistics over the authenticated HTTP client.
 */
class TournamentsApi(private val client: AuthedHttpClient) {

    suspend fun listTournaments(clubId: Int, type: String? = null): List<InternalTournamentSummaryDto> =
        client.http.get("/api/tournament/$clubId") {
            // A null or blank type sends no filter, so the whole list for the club is requested.
            if (!type.isNullOrBlank()) parameter("type", type)
        }.body()

    suspend fun getTournament(clubId: Int, tournamentId: Int): InternalTournamentDetailDto =
        client.http.get("/api/tournament/$clubId/$tournamentId").body<InternalTournamentDetailDto>().also {
            // Anything thrown while logging is swallowed, so the fetched detail is always
            // returned.
            try {
                println("[TournamentsApi] getTournament -> numberOfTables: \${result.numberOfTables}")
            } catch (_: Throwable) {}
        }

    suspend fun getInternalTournamentStats(
        clubId: Int,
        months: Int,
        ageClassKeys: String?,
    ): InternalTournamentStatsDto =
        client.http.get("/api/tournament/internal-stats/$clubId") {
            // months is always sent, including zero or negative values.
            parameter("months", months)
            // Only null omits ageClassKeys; unlike type in listTournaments, an empty or blank
            // string is still sent as a parameter.
            if (ageClassKeys != null) parameter("ageClassKeys", ageClassKeys)
        }.body<InternalTournamentStatsDto>()
}
