package de.elronex.tt_tagebuch.schedule

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import de.elronex.tt_tagebuch.ShellTestSupport
import de.elronex.tt_tagebuch.ShellTestSupport.enterNewClub
import org.json.JSONArray
import org.json.JSONObject

/** A user logged in through the UI with a new club open, plus a token and the club id for HTTP setup. */
class ScheduleClub(val email: String, val name: String, val token: String, val id: Int) {
    fun http(method: String, path: String, body: JSONObject? = null): Pair<Int, String> =
        ShellTestSupport.http(method, path, body, token, email)

    fun json(method: String, path: String, body: JSONObject? = null): JSONObject = JSONObject(http(method, path, body).second)

    fun array(path: String): JSONArray = JSONArray(http("GET", path).second)

    /** A league as myTischtennis would deliver it; `own` marks the club's side ("home"/"guest"). Returns the league id. */
    fun league(name: String, vararg matches: JSONObject): Int =
        json("POST", "/__stub/league-matches", JSONObject().put("clubId", id).put("league", JSONObject().put("name", name))
            .put("matches", JSONArray(matches.toList()))).getInt("leagueId")

    fun team(name: String, leagueId: Int): Int =
        json("POST", "/api/club-teams/club/$id", JSONObject().put("name", name).put("leagueId", leagueId)).getInt("id")

    fun member(first: String, last: String, active: Boolean = true): Int {
        http("POST", "/api/clubmembers/set/$id", JSONObject().put("firstname", first).put("lastname", last).put("active", active))
        return array("/api/clubmembers/get/$id/true").let { a ->
            (0 until a.length()).map { a.getJSONObject(it) }.last { it.getString("firstName") == first && it.getString("lastName") == last }.getInt("id")
        }
    }

    fun friendly(date: String, home: String, guest: String, extra: JSONObject.() -> Unit = {}): JSONObject =
        json("POST", "/api/friendly-matches/$id", JSONObject().put("date", date).put("homeTeamName", home).put("guestTeamName", guest).apply(extra))
}

fun match(date: String, time: String?, home: String, guest: String, own: String? = null): JSONObject =
    JSONObject().put("date", date).put("time", time).put("homeTeamName", home).put("guestTeamName", guest)
        .put("home", own == "home").put("guest", own == "guest")

fun AndroidComposeTestRule<*, *>.scheduleClub(): ScheduleClub {
    val name = ShellTestSupport.uniqueName("TTC")
    val email = enterNewClub(name)
    val token = ShellTestSupport.apiLogin(email)
    val clubs = JSONArray(ShellTestSupport.http("GET", "/api/clubs", null, token, email).second)
    val id = (0 until clubs.length()).map { clubs.getJSONObject(it) }.first { it.getString("name") == name }.getInt("id")
    return ScheduleClub(email, name, token, id)
}

fun AndroidComposeTestRule<*, *>.waitFor(m: SemanticsMatcher, timeout: Long = 20_000) =
    waitUntil(timeout) { onAllNodes(m, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

fun AndroidComposeTestRule<*, *>.waitGone(m: SemanticsMatcher, timeout: Long = 20_000) =
    waitUntil(timeout) { onAllNodes(m, useUnmergedTree = true).fetchSemanticsNodes().isEmpty() }

fun AndroidComposeTestRule<*, *>.waitText(t: String, substring: Boolean = false) = waitFor(hasText(t, substring = substring))

fun AndroidComposeTestRule<*, *>.shown(t: String, substring: Boolean = false): Boolean =
    onAllNodes(hasText(t, substring = substring), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

/** Taps the first clickable node with the text; in the schedule list it is scrolled into view first. */
fun AndroidComposeTestRule<*, *>.tap(t: String, substring: Boolean = false, inDialog: Boolean = false, inPopup: Boolean = false, inList: Boolean = false) {
    var m = hasText(t, substring = substring) and hasClickAction()
    if (inDialog) m = m and hasAnyAncestor(isDialog())
    if (inPopup) m = m and hasAnyAncestor(isPopup())
    if (inList) m = m and hasAnyAncestor(hasScrollToIndexAction())
    waitFor(m)
    if (inList) onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(m)
    onAllNodes(m).onFirst().performClick()
    waitForIdle()
}
