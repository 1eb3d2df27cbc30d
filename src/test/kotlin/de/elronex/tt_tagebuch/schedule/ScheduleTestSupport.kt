package de.elronex.tt_tagebuch.schedule

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import de.elronex.tt_tagebuch.BuildConfig
import de.elronex.tt_tagebuch.ShellTestSupport
import de.elronex.tt_tagebuch.ShellTestSupport.clickText
import de.elronex.tt_tagebuch.ShellTestSupport.loginThroughUi
import de.elronex.tt_tagebuch.ShellTestSupport.waitForText
import de.elronex.tt_tagebuch.ShellTestSupport.screen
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

/** A new user and club (over HTTP), logged in through the UI with the club open in the main tabs. */
fun AndroidComposeTestRule<*, *>.scheduleClub(): ScheduleClub = newScheduleClub().also { enterClub(it) }

/** A new user and club over HTTP only, for preconditions set up before the app opens the club. */
fun newScheduleClub(): ScheduleClub {
    val name = ShellTestSupport.uniqueName("TTC")
    val email = ShellTestSupport.registeredUser()
    val token = ShellTestSupport.apiLogin(email)
    return ScheduleClub(email, name, token, ShellTestSupport.apiCreateClub(token, email, name))
}

/** Logs in through the UI and opens the club in the main tabs. */
fun AndroidComposeTestRule<*, *>.enterClub(c: ScheduleClub) {
    loginThroughUi(c.email)
    clickText(c.name)
    waitForText("Mehr")
}

/** Waits until a node matches; a list row not yet in view is scrolled to, as a user would. */
fun AndroidComposeTestRule<*, *>.waitFor(m: SemanticsMatcher, timeout: Long = 20_000, unmerged: Boolean = true) = try {
    waitUntil(timeout) { waitForIdle(); onAllNodes(m, useUnmergedTree = unmerged).fetchSemanticsNodes().isNotEmpty() || scrolledTo(m) }
} catch (e: androidx.compose.ui.test.ComposeTimeoutException) {
    throw AssertionError("${m.description} not shown. Screen:\n${screen()}", e)
}

/** Scrolls the first list holding a node that matches to it (searching from the top); false when no list holds one. */
fun AndroidComposeTestRule<*, *>.scrolledTo(m: SemanticsMatcher): Boolean {
    val lists = onAllNodes(hasScrollToIndexAction())
    return (0 until lists.fetchSemanticsNodes().size).any { runCatching { lists[it].performScrollToIndex(0).performScrollToNode(m) }.isSuccess }
}

fun AndroidComposeTestRule<*, *>.waitGone(m: SemanticsMatcher, timeout: Long = 20_000) =
    waitUntil(timeout) { waitForIdle(); onAllNodes(m, useUnmergedTree = true).fetchSemanticsNodes().isEmpty() }

fun AndroidComposeTestRule<*, *>.waitText(t: String, substring: Boolean = false) = waitFor(hasText(t, substring = substring))

fun AndroidComposeTestRule<*, *>.shown(t: String, substring: Boolean = false): Boolean =
    onAllNodes(hasText(t, substring = substring), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

/** Taps the first clickable node with the text; outside dialogs and popups it is scrolled into view first. */
fun AndroidComposeTestRule<*, *>.tap(t: String, substring: Boolean = false, inDialog: Boolean = false, inPopup: Boolean = false, inList: Boolean = false) {
    var m = hasText(t, substring = substring) and hasClickAction()
    if (inDialog) m = m and hasAnyAncestor(isDialog())
    if (inPopup) m = m and hasAnyAncestor(isPopup())
    if (inList) m = m and hasAnyAncestor(hasScrollToIndexAction())
    waitFor(m, unmerged = false)
    if (!inDialog && !inPopup) scrolledTo(m) else runCatching { onAllNodes(m).onFirst().performScrollTo() }
    onAllNodes(m).onFirst().performSemanticsAction(SemanticsActions.OnClick)
    waitForIdle()
}
