/*
 * Test helpers for the tournament UI tests: TournamentStub sets up data by calling the backend
 * directly over HTTP, and the ComposeRule extensions below drive and wait on the app's UI.
 * userWithClub must run first, because it fills token and clubId, and every later stub call uses
 * them in its headers or path. On the UI side, waitFor is the base: it polls the semantics tree
 * and scrolls lazy lists toward the wanted node, and clickText, field, type and openTournaments
 * are built on it. openTournaments reuses the stub's credentials and clubName, so the UI test sees
 * the data the stub created.
 */
package de.elronex.tt_tagebuch.tournaments

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.SemanticsNodeInteractionCollection
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import de.elronex.tt_tagebuch.BuildConfig
import de.elronex.tt_tagebuch.ShellTestSupport
import java.net.HttpURLConnection
import java.net.URL
import java.time.LocalDate
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/** Preconditions over HTTP against the stub backend (the jobs themselves run through the UI). */
class TournamentStub(val email: String = ShellTestSupport.uniqueEmail("t"), val password: String = ShellTestSupport.PASSWORD) {
    /**
     * Stays empty until userWithClub; while it is empty, call sends no authcode or userid headers.
     */
    var token = ""
    /**
     * Stays 0 until userWithClub, so paths built before that point at club 0.
     */
    var clubId = 0
    /**
     * The random six-character suffix gives each stub its own club name, which openTournaments
     * needs in order to find the club by text.
     */
    val clubName = "Club ${UUID.randomUUID().toString().take(6)}"

    fun call(method: String, path: String, body: Any? = null, contentType: String = "application/json", raw: ByteArray? = null): String {
        // trimEnd('/') prevents a double slash, since every path passed in starts with '/'.
        val conn = URL(BuildConfig.BACKEND_BASE_URL.trimEnd('/') + path).openConnection() as HttpURLConnection
        conn.requestMethod = method
        conn.setRequestProperty("Content-Type", contentType)
        if (token.isNotEmpty()) {
            conn.setRequestProperty("authcode", token)
            conn.setRequestProperty("userid", email)
        }
        // raw takes precedence over body; a JSONObject body is sent as its JSON text. If both are
        // null, nothing is written and doOutput stays false.
        val bytes = raw ?: body?.toString()?.toByteArray()
        if (bytes != null) {
            conn.doOutput = true
            conn.outputStream.use { it.write(bytes) }
        }
        val code = conn.responseCode
        // For codes of 400 and above the error stream is read, so the failure message carries the
        // server's reply; a null stream gives an empty string.
        val text = (if (code < 400) conn.inputStream else conn.errorStream)?.use { it.readBytes().decodeToString() }.orEmpty()
        // Any status of 400 or above throws IllegalStateException, so every helper below fails the
        // test on a backend error.
        check(code < 400) { "$method $path -> $code $text" }
        return text
    }

    /**
     * Throws JSONException when the response is not a JSON object (for obj) or array (for arr).
     */
    fun obj(method: String, path: String, body: Any? = null) = JSONObject(call(method, path, body))
    fun arr(method: String, path: String, body: Any? = null) = JSONArray(call(method, path, body))

    /** Registers, activates and logs in the user over HTTP and creates [clubName] (the user owns it). */
    fun userWithClub(): TournamentStub {
        ShellTestSupport.registeredUser(email, password)
        token = ShellTestSupport.apiLogin(email, password)
        clubId = ShellTestSupport.apiCreateClub(token, email, clubName)
        return this
    }

    /**
     * The set call's response is ignored. The id is found by listing the club's members, keeping
     * those with this exact first and last name, and taking the highest id; with two members named
     * the same, the newer one (higher id) wins. If none match, maxOf throws
     * NoSuchElementException.
     */
    fun member(first: String, last: String, birthDate: String? = null, gender: String? = null): Int {
        val body = JSONObject().put("firstname", first).put("lastname", last)
        if (birthDate != null) body.put("birthdate", birthDate)
        if (gender != null) body.put("gender", gender)
        call("POST", "/api/clubmembers/set/$clubId", body)
        val list = arr("GET", "/api/clubmembers/get/$clubId/true")
        return (0 until list.length()).map { list.getJSONObject(it) }
            .filter { it.getString("firstName") == first && it.getString("lastName") == last }.maxOf { it.getInt("id") }
    }

    /**
     * Posts with winningSets fixed at 3 and returns the id from the created tournament's JSON.
     */
    fun tournament(name: String, date: String = LocalDate.now().toString(), allowsExternal: Boolean = false, doubles: Boolean = false): Int =
        obj(
            "POST", "/api/tournament",
            JSONObject().put("clubId", clubId).put("name", name).put("date", date).put("winningSets", 3)
                .put("allowsExternal", allowsExternal).put("isDoublesTournament", doubles),
        ).getInt("id")

    fun mini(location: String, year: Int, date: String = LocalDate.now().toString()): Int =
        obj("POST", "/api/tournament/mini", JSONObject().put("clubId", clubId).put("location", location).put("date", date).put("year", year))
            .getInt("id")

    /**
     * Builds a new object on each call, so the participant field added in participants does not
     * carry over to the next request.
     */
    fun ct(tid: Int) = JSONObject().put("clubId", clubId).put("tournamentId", tid)

    /** Adds the members as participants; returns their participant ids in the same order. */
    fun participants(tid: Int, vararg memberIds: Int): List<Int> {
        // Sends one POST per member, then fetches the participant list once and maps each member
        // id to its row; first throws if a member has no row.
        memberIds.forEach { call("POST", "/api/tournament/participant", ct(tid).put("participant", it)) }
        val rows = arr("POST", "/api/tournament/participants", ct(tid))
        return memberIds.map { mid -> (0 until rows.length()).map { rows.getJSONObject(it) }.first { it.getInt("clubMemberId") == mid }.getInt("id") }
    }

    fun matches(tid: Int) = arr("GET", "/api/tournament/matches/$clubId/$tid")
    fun detail(tid: Int) = obj("GET", "/api/tournament/$clubId/$tid")

    /** Uploads [text] as a PDF named [fileName]; returns the new official tournament id. */
    fun uploadOfficial(fileName: String, text: String): Int {
        // A random boundary keeps the marker from occurring inside the uploaded text.
        val boundary = "b${UUID.randomUUID()}"
        // Hand-built multipart body with one part named pdf whose content is a PDF header line,
        // the given text and an EOF marker; the CRLF separators follow the multipart format.
        val body = "--$boundary\r\nContent-Disposition: form-data; name=\"pdf\"; filename=\"$fileName\"\r\n" +
            "Content-Type: application/pdf\r\n\r\n%PDF-1.4\n$text\n%%EOF\r\n--$boundary--\r\n"
        val res = call("POST", "/api/official-tournaments/$clubId/upload", contentType = "multipart/form-data; boundary=$boundary", raw = body.toByteArray())
        // The id arrives as a string; toInt throws NumberFormatException if it is not numeric.
        return JSONObject(res).getString("id").toInt()
    }

    fun officialCompetitions(otid: Int): List<Int> {
        // Competition ids are read from the parsedData the backend returns for the uploaded
        // tournament.
        val comps = obj("GET", "/api/official-tournaments/$clubId/$otid").getJSONObject("parsedData").getJSONArray("competitions")
        return (0 until comps.length()).map { comps.getJSONObject(it).getInt("id") }
    }

    /**
     * Posts the three flags for one member and competition; the response is discarded.
     */
    fun participation(otid: Int, competitionId: Int, memberId: Int, wants: Boolean = true, registered: Boolean = false, participated: Boolean = false) {
        call(
            "POST", "/api/official-tournaments/$clubId/$otid/participation",
            JSONObject().put("competitionId", competitionId).put("memberId", memberId).put("wantsToParticipate", wants)
                .put("registered", registered).put("participated", participated),
        )
    }
}

typealias ComposeRule = AndroidComposeTestRule<*, *>
typealias Rule = ComposeRule

/** Waits until a node matches; lazy lists are scrolled to it meanwhile (their off-screen items are not composed). */
fun ComposeRule.waitFor(matcher: SemanticsMatcher, timeoutMs: Long = 20_000, count: Int = 1) {
    waitUntil(timeoutMs) {
        waitForIdle()
        // count lets a caller wait for several matches, for example field with index 1 waits for
        // two.
        if (onAllNodes(matcher).fetchSemanticsNodes().size >= count) {
            true
        } else {
            // Scrolls only the first node that supports scroll-to-node; the runCatching absorbs
            // the failure when there is no such list or the node cannot be found yet, and polling
            // continues.
            runCatching { onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(matcher) }
            false
        }
    }
}

fun ComposeRule.waitText(text: String, substring: Boolean = false, timeoutMs: Long = 20_000) {
    waitFor(hasText(text, substring = substring), timeoutMs)
}

fun ComposeRule.waitNoText(text: String, substring: Boolean = false, timeoutMs: Long = 20_000) {
    // Does no scrolling, so only composed nodes count; waitForIdle runs before each check so
    // pending recomposition is included.
    waitUntil(timeoutMs) { waitForIdle(); onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isEmpty() }
}

/** The first clickable node with exactly this text (or containing it). */
fun ComposeRule.clickText(text: String, substring: Boolean = false) {
    waitFor(hasText(text, substring = substring) and hasClickAction())
    // The node can be recomposed away between the wait and the tap: then it is looked up again.
    waitUntil(10_000) {
        // The inner runCatching lets nodes outside any scroll container still be tapped; the outer
        // one turns a vanished node into another try until the tap succeeds.
        runCatching { onAllNodes(hasText(text, substring = substring) and hasClickAction()).onFirst().apply { runCatching { performScrollTo() } }.performClick() }.isSuccess
    }
    // Lets the effects of the tap settle before the caller's next step.
    waitForIdle()
}

/** Taps [text] inside a horizontally scrolled row: performScrollTo scrolls only that row, so the row is first scrolled into view. */
fun ComposeRule.clickInRow(text: String) {
    waitFor(hasText(text) and hasClickAction())
    // Picks the first scrollable node that has a direct child with this clickable text.
    onAllNodes(hasScrollAction() and hasAnyChild(hasText(text) and hasClickAction())).onFirst().performScrollTo()
    clickText(text)
}

/** The text field whose label (or text) is [label]. */
fun ComposeRule.field(label: String, index: Int = 0): SemanticsNodeInteraction {
    // Waiting for index + 1 matches keeps the index lookup on the next line in range.
    waitFor(hasText(label) and hasSetTextAction(), count = index + 1)
    return onAllNodes(hasText(label) and hasSetTextAction())[index].apply { runCatching { performScrollTo() } }
}

fun ComposeRule.type(label: String, value: String, index: Int = 0) {
    // Replaces the field's whole content rather than appending to it.
    field(label, index).performTextReplacement(value)
    waitForIdle()
}

fun ComposeRule.all(text: String, substring: Boolean = false): SemanticsNodeInteractionCollection = onAllNodesWithText(text, substring = substring)

/** Logs the stub user in through the login screen, selects its club and opens the Turniere tab. */
fun ComposeRule.openTournaments(stub: TournamentStub) {
    // with brings ShellTestSupport into scope for the call to loginThroughUi.
    with(ShellTestSupport) { loginThroughUi(stub.email, stub.password) }
    // The club list holds every club of the stand-in, so it is scrolled to this one.
    clickText(stub.clubName)
    with(ShellTestSupport) { openTab("Turniere") }
    // This text is the sign that the tournaments tab has loaded.
    waitText("Turnier eintragen")
}
