/*
 * Wraps the backend's match, league and friendly-match endpoints in suspend functions that each
 * send one request through the shared HTTP client held by AuthedHttpClient. Callers pass club,
 * league, match or invitation ids, which are placed straight into the request path. Read and
 * create calls turn the response into the declared DTO type with body(). The PATCH and DELETE
 * calls read no response at all. Only the "shared" friendly-match calls differ from their plain
 * twins, and only by the extra path segment.
 */
package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import de.elronex.tt_tagebuch.shared.api.models.FriendlyMatchInvitationCreateBody
import de.elronex.tt_tagebuch.shared.api.models.FriendlyMatchInvitationDto
import de.elronex.tt_tagebuch.shared.api.models.FriendlyMatchSaveBody
import de.elronex.tt_tagebuch.shared.api.models.LeaguePlayerStatDto
import de.elronex.tt_tagebuch.shared.api.models.LeagueTableRowDto
import de.elronex.tt_tagebuch.shared.api.models.Member
import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchDto
import de.elronex.tt_tagebuch.shared.api.models.UpdateMatchPlayersBody

import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody

/**
 * Holds no state of its own, so any call may run at any time and in any order, provided the client
 * is set up.
 */
class MatchesApi(private val client: AuthedHttpClient) {
  suspend fun listMatchesForLeagues(clubId: Int, seasonId: Int? = null): List<ScheduleMatchDto> =
    client.http.get("/api/matches/leagues/$clubId/matches") {
      // A null season leaves the query string out entirely. For example, clubId 5 and seasonId 3
      // give /api/matches/leagues/5/matches?seasonid=3, while a null seasonId gives only the path.
      if (seasonId != null) parameter("seasonid", seasonId)
    }.body()

  suspend fun listMatchesForLeague(clubId: Int, leagueId: Int, scope: String = "own"): List<ScheduleMatchDto> =
    client.http.get("/api/matches/leagues/$clubId/matches/$leagueId") {
      // Unlike seasonid, scope is always sent, with "own" when the caller gives none.
      parameter("scope", scope)
    }.body()

  suspend fun leagueTable(clubId: Int, leagueId: Int): List<LeagueTableRowDto> =
    client.http.get("/api/matches/leagues/$clubId/table/$leagueId").body()

  suspend fun getLeaguePlayerStats(clubId: Int, leagueId: Int, seasonId: Int? = null): List<LeaguePlayerStatDto> =
    client.http.get("/api/matches/leagues/$clubId/stats/$leagueId") {
      if (seasonId != null) parameter("seasonid", seasonId)
    }.body()

  suspend fun updateMatchPlayers(matchId: Int, body: UpdateMatchPlayersBody) {
    // The response is neither read nor returned, so callers get no updated match back.
    client.http.patch("/api/matches/$matchId/players") { setBody(body) }
  }

  suspend fun listFriendlyMatches(clubId: Int): List<ScheduleMatchDto> =
    client.http.get("/api/friendly-matches/$clubId").body()

  suspend fun listSharedFriendlyMatches(clubId: Int): List<ScheduleMatchDto> =
    client.http.get("/api/friendly-matches/shared/$clubId").body()

  suspend fun listFriendlyMembers(clubId: Int): List<Member> =
    client.http.get("/api/friendly-matches/$clubId/members/list").body()

  /**
   * The side string is used as a raw path segment, so its value must match what the server routes
   * expect.
   */
  suspend fun listSharedFriendlyMembers(clubId: Int, matchId: Int, side: String): List<Member> =
    client.http.get("/api/friendly-matches/shared/$clubId/$matchId/members/$side").body()

  suspend fun createFriendlyMatch(clubId: Int, body: FriendlyMatchSaveBody): ScheduleMatchDto =
    client.http.post("/api/friendly-matches/$clubId") { setBody(body) }.body()

  suspend fun updateFriendlyMatch(clubId: Int, matchId: Int, body: FriendlyMatchSaveBody): ScheduleMatchDto =
    client.http.put("/api/friendly-matches/$clubId/$matchId") { setBody(body) }.body()

  suspend fun updateSharedFriendlyMatch(clubId: Int, matchId: Int, body: FriendlyMatchSaveBody): ScheduleMatchDto =
    client.http.put("/api/friendly-matches/shared/$clubId/$matchId") { setBody(body) }.body()

  suspend fun updateSharedFriendlyMatchPlayers(clubId: Int, matchId: Int, body: UpdateMatchPlayersBody) {
    client.http.patch("/api/friendly-matches/shared/$clubId/$matchId/players") { setBody(body) }
  }

  suspend fun updateFriendlyMatchPlayers(clubId: Int, matchId: Int, body: UpdateMatchPlayersBody) {
    // This call and the shared variant above take the same body type and differ only by the
    // /shared/ segment.
    client.http.patch("/api/friendly-matches/$clubId/$matchId/players") { setBody(body) }
  }

  suspend fun deleteFriendlyMatch(clubId: Int, matchId: Int) {
    // Nothing is returned, so the caller learns of success only if no exception is thrown.
    client.http.delete("/api/friendly-matches/$clubId/$matchId")
  }

  suspend fun deleteSharedFriendlyMatch(clubId: Int, matchId: Int) {
    client.http.delete("/api/friendly-matches/shared/$clubId/$matchId")
  }

  suspend fun createFriendlyInvitation(clubId: Int, body: FriendlyMatchInvitationCreateBody): FriendlyMatchInvitationDto =
    client.http.post("/api/friendly-match-invitations/$clubId") { setBody(body) }.body()

  suspend fun listIncomingFriendlyInvitations(clubId: Int): List<FriendlyMatchInvitationDto> =
    client.http.get("/api/friendly-match-invitations/$clubId/incoming").body()

  suspend fun listOutgoingFriendlyInvitations(clubId: Int): List<FriendlyMatchInvitationDto> =
    client.http.get("/api/friendly-match-invitations/$clubId/outgoing").body()

  suspend fun acceptFriendlyInvitation(clubId: Int, invitationId: Int): ScheduleMatchDto =
    client.http.post("/api/friendly-match-invitations/$clubId/$invitationId/accept").body()

  suspend fun declineFriendlyInvitation(clubId: Int, invitationId: Int): FriendlyMatchInvitationDto =
    client.http.post("/api/friendly-match-invitations/$clubId/$invitationId/decline").body()
}
