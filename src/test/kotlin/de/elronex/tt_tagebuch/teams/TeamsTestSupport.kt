package de.elronex.tt_tagebuch.teams

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import de.elronex.tt_tagebuch.tournaments.Rule
import de.elronex.tt_tagebuch.tournaments.TournamentStub
import de.elronex.tt_tagebuch.tournaments.clickText
import de.elronex.tt_tagebuch.tournaments.type
import de.elronex.tt_tagebuch.tournaments.waitText
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.shadows.ShadowLooper

/** The stub's current season: id and label (e.g. "2026/2027"). */
fun TournamentStub.currentSeason(): Pair<Int, String> =
    obj("GET", "/api/seasons/current").let { it.getInt("id") to it.getString("season") }

fun TournamentStub.team(name: String, seasonId: Int, leagueId: Int? = null, age: String = "adult", gender: String = "open"): Int =
    obj(
        "POST", "/api/club-teams/club/$clubId",
        JSONObject().put("name", name).put("seasonId", seasonId).put("leagueId", leagueId ?: JSONObject.NULL)
            .put("teamAgeGroup", age).put("teamGender", gender),
    ).getInt("id")

/** A league of the club (as myTischtennis would deliver it), optionally with matches; returns its id. */
fun TournamentStub.league(name: String, seasonId: Int, matches: JSONArray = JSONArray()): Int =
    obj(
        "POST", "/__stub/league-matches",
        JSONObject().put("clubId", clubId).put("league", JSONObject().put("name", name).put("seasonId", seasonId)).put("matches", matches),
    ).getInt("leagueId")

fun TournamentStub.player(first: String, last: String, qttr: Int, birthDate: String = "1990-05-01", gender: String = "male"): Int {
    call(
        "POST", "/api/clubmembers/set/$clubId",
        JSONObject().put("firstname", first).put("lastname", last).put("birthdate", birthDate).put("gender", gender).put("qttr", qttr),
    )
    val list = arr("GET", "/api/clubmembers/get/$clubId/true")
    return (0 until list.length()).map { list.getJSONObject(it) }
        .filter { it.getString("firstName") == first && it.getString("lastName") == last }.maxOf { it.getInt("id") }
}

/** Logs in through the login screen, selects the stub user's club and opens the Mannschaften tab. */
fun Rule.openTeams(stub: TournamentStub) {
    waitUntil(15_000) { onAllNodes(hasText("E-Mail") and hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
    type("E-Mail", stub.email)
    type("Passwort", stub.password)
    clickText("Anmelden")
    clickText(stub.clubName)
    clickText("Mannschaften")
    waitText("Saison: ", substring = true)
}

/** Waits for [text] while letting the main looper's clock run (for polled jobs with delays). */
fun Rule.waitTextAdvancing(text: String, substring: Boolean = false, timeoutMs: Long = 20_000) {
    waitUntil(timeoutMs) {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }
}
