package de.elronex.tt_tagebuch.teams

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import de.elronex.tt_tagebuch.BuildConfig
import de.elronex.tt_tagebuch.ShellTestSupport.screen
import de.elronex.tt_tagebuch.schedule.scrolledTo
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.shadows.ShadowLooper

typealias Compose = AndroidComposeTestRule<*, *>

/** Preconditions over HTTP against the stub backend: a user with a club (the jobs run through the UI). */
class TeamStub {
    val email = "tm-${UUID.randomUUID().toString().take(8)}@example.org"
    val password = "secret1"
    val clubName = "Club ${UUID.randomUUID().toString().take(6)}"
    private var token = ""
    var clubId = 0

    init {
        call("POST", "/api/auth/register", JSONObject().put("email", email).put("password", password))
        call("GET", "/api/auth/activate/${obj("GET", "/__stub/mail?email=$email").getString("activationCode")}")
        token = obj("POST", "/api/auth/login", JSONObject().put("email", email).put("password", password)).getString("token")
        clubId = obj("POST", "/api/clubs", JSONObject().put("name", clubName)).getInt("id")
    }

    fun call(method: String, path: String, body: Any? = null): String {
        val conn = URL(BuildConfig.BACKEND_BASE_URL.trimEnd('/') + path).openConnection() as HttpURLConnection
        conn.requestMethod = method
        conn.setRequestProperty("Content-Type", "application/json")
        if (token.isNotEmpty()) conn.setRequestProperty("authcode", token)
        if (body != null) {
            conn.doOutput = true
            conn.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        val code = conn.responseCode
        val text = (if (code < 400) conn.inputStream else conn.errorStream)?.use { it.readBytes().decodeToString() }.orEmpty()
        check(code < 400) { "$method $path -> $code $text" }
        return text
    }

    fun obj(method: String, path: String, body: Any? = null) = JSONObject(call(method, path, body))
    fun arr(method: String, path: String, body: Any? = null) = JSONArray(call(method, path, body))

    /** The current season: id and label (e.g. "2026/2027"). */
    fun currentSeason(): Pair<Int, String> = obj("GET", "/api/seasons/current").let { it.getInt("id") to it.getString("season") }

    fun team(name: String, seasonId: Int, leagueId: Int? = null, age: String = "adult", gender: String = "open"): Int =
        obj(
            "POST", "/api/club-teams/club/$clubId",
            JSONObject().put("name", name).put("seasonId", seasonId).put("leagueId", leagueId ?: JSONObject.NULL)
                .put("teamAgeGroup", age).put("teamGender", gender),
        ).getInt("id")

    /** A league of the club (as myTischtennis would deliver it), optionally with matches; returns its id. */
    fun league(name: String, seasonId: Int, matches: JSONArray = JSONArray()): Int =
        obj(
            "POST", "/__stub/league-matches",
            JSONObject().put("clubId", clubId).put("league", JSONObject().put("name", name).put("seasonId", seasonId)).put("matches", matches),
        ).getInt("leagueId")

    fun member(first: String, last: String, qttr: Int? = null, birthDate: String = "1990-05-01", gender: String = "male"): Int {
        call(
            "POST", "/api/clubmembers/set/$clubId",
            JSONObject().put("firstname", first).put("lastname", last).put("birthdate", birthDate).put("gender", gender)
                .put("qttr", qttr ?: JSONObject.NULL),
        )
        val list = arr("GET", "/api/clubmembers/get/$clubId/true")
        return (0 until list.length()).map { list.getJSONObject(it) }
            .filter { it.getString("firstName") == first && it.getString("lastName") == last }.maxOf { it.getInt("id") }
    }
}

/** Waits for the text; a list row not yet in view is scrolled to, as a user would. */
fun Compose.waitText(text: String, substring: Boolean = false, timeoutMs: Long = 10_000) = try {
    waitUntil(timeoutMs) {
        waitForIdle()
        onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() || scrolledTo(hasText(text, substring = substring))
    }
} catch (e: androidx.compose.ui.test.ComposeTimeoutException) {
    throw AssertionError("\"$text\" not shown. Screen:\n${screen()}", e)
}

fun Compose.waitNoText(text: String, substring: Boolean = false, timeoutMs: Long = 10_000) =
    waitUntil(timeoutMs) { waitForIdle(); onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isEmpty() }

/** Taps the first clickable node with this text. */
fun Compose.clickText(text: String, substring: Boolean = false) {
    val m = hasText(text, substring = substring) and hasClickAction()
    waitUntil(10_000) { onAllNodes(m).fetchSemanticsNodes().isNotEmpty() || scrolledTo(m) }
    // The node can be recomposed away between the wait and the tap: then it is looked up again.
    waitUntil(10_000) { runCatching { onAllNodes(m).onFirst().apply { runCatching { performScrollTo() } }.performClick() }.isSuccess }
    waitForIdle()
}

/** Replaces the text of the field labelled [label]. */
fun Compose.type(label: String, value: String) {
    waitUntil(10_000) { onAllNodes(hasText(label) and hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
    onAllNodes(hasText(label) and hasSetTextAction()).onFirst().apply { runCatching { performScrollTo() } }.performTextReplacement(value)
    waitForIdle()
}

/** Logs in through the login screen, selects the stub user's club and opens the main tab [tab]. */
fun Compose.openClubTab(stub: TeamStub, tab: String) {
    waitUntil(15_000) { onAllNodes(hasText("E-Mail") and hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
    type("E-Mail", stub.email)
    type("Passwort", stub.password)
    clickText("Anmelden")
    clickText(stub.clubName)
    clickText(tab)
}

fun Compose.openTeams(stub: TeamStub) {
    openClubTab(stub, "Mannschaften")
    waitText("Saison: ", substring = true)
}

/** Waits for [text] while letting the main looper's clock run (for polled jobs with delays). */
fun Compose.waitTextAdvancing(text: String, substring: Boolean = false, timeoutMs: Long = 20_000) {
    waitUntil(timeoutMs) {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }
}
