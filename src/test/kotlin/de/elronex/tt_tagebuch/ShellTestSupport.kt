package de.elronex.tt_tagebuch

import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import org.json.JSONObject

/** Shared steps for tests through MainActivity against the stub backend (BuildConfig.BACKEND_BASE_URL). */
object ShellTestSupport {
    const val PASSWORD = "secret1"

    fun uniqueEmail(prefix: String = "u"): String = "$prefix-${UUID.randomUUID().toString().take(8)}@example.org"
    fun uniqueName(prefix: String = "Verein"): String = "$prefix ${UUID.randomUUID().toString().take(6)}"

    /** One HTTP call to the stub; returns the status code and the body text. */
    fun http(method: String, path: String, body: JSONObject? = null, token: String? = null, email: String? = null): Pair<Int, String> {
        val conn = URL(BuildConfig.BACKEND_BASE_URL.trimEnd('/') + path).openConnection() as HttpURLConnection
        conn.requestMethod = method
        conn.setRequestProperty("Content-Type", "application/json")
        token?.let { conn.setRequestProperty("authcode", it) }
        email?.let { conn.setRequestProperty("userid", it) }
        if (body != null) {
            conn.doOutput = true
            conn.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        val code = conn.responseCode
        val text = (if (code < 400) conn.inputStream else conn.errorStream)?.use { it.readBytes().decodeToString() }.orEmpty()
        return code to text
    }

    /** Waits until the app's socket has joined the club's room (the stub counts it), so the club's events reach the app. */
    fun ComposeTestRule.waitForSocketJoin(clubId: Int) =
        waitUntil(10_000) { JSONObject(http("GET", "/__stub/room/$clubId").second).getInt("sockets") > 0 }

    fun mail(email: String): JSONObject = JSONObject(http("GET", "/__stub/mail?email=$email").second)

    /** Registers and activates a user over HTTP; returns its e-mail. */
    fun registeredUser(email: String = uniqueEmail(), password: String = PASSWORD): String {
        http("POST", "/api/auth/register", JSONObject().put("email", email).put("password", password))
        http("GET", "/api/auth/activate/${mail(email).getString("activationCode")}")
        return email
    }

    /** Logs in over HTTP; returns the token. */
    fun apiLogin(email: String, password: String = PASSWORD): String =
        JSONObject(http("POST", "/api/auth/login", JSONObject().put("email", email).put("password", password)).second).getString("token")

    /** Creates a club over HTTP for the given token; returns its id. */
    fun apiCreateClub(token: String, email: String, name: String = uniqueName()): Int =
        JSONObject(http("POST", "/api/clubs", JSONObject().put("name", name), token, email).second).getInt("id")

    fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 20_000, substring: Boolean = false) {
        try {
            waitUntil(timeoutMs) { waitForIdle(); onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }
        } catch (e: ComposeTimeoutException) {
            throw AssertionError("\"$text\" not shown within $timeoutMs ms. Screen:\n${screen()}", e)
        }
    }

    /** The semantics tree of every window, for failure messages. */
    fun ComposeTestRule.screen(): String {
        val roots = onAllNodes(isRoot())
        return (0 until roots.fetchSemanticsNodes().size).joinToString("\n") { roots[it].printToString() }
    }

    fun ComposeTestRule.field(label: String): SemanticsNodeInteraction =
        onAllNodes(hasSetTextAction() and hasText(label, substring = true)).onFirst()

    fun ComposeTestRule.clickText(text: String) {
        waitForText(text)
        val node = onAllNodes(hasText(text) and hasClickAction()).onFirst()
        try {
            node.performScrollTo()
        } catch (e: AssertionError) {
            // not inside a scrollable container
        }
        node.performClick()
    }

    /** Types e-mail and password into the login form and taps "Anmelden". */
    fun ComposeTestRule.loginThroughUi(email: String, password: String = PASSWORD) {
        waitForText("Passwort vergessen?")
        field("E-Mail").performTextReplacement(email)
        field("Passwort").performTextReplacement(password)
        onAllNodes(hasText("Anmelden") and hasClickAction()).onFirst().performClick()
    }

    /** Creates a club through the club-select screen; the app then opens it in the main tabs. */
    fun ComposeTestRule.createClubThroughUi(name: String = uniqueName()): String {
        clickText("Verein erstellen")
        field("Vereinsname").performTextInput(name)
        onAllNodes(hasText("Verein erstellen") and hasClickAction())[1].performClick()
        waitForText("Mehr")
        return name
    }

    /** A new user (over HTTP), logged in through the UI with a new club open in the main tabs. Returns the e-mail. */
    fun ComposeTestRule.enterNewClub(clubName: String = uniqueName()): String {
        val email = registeredUser()
        loginThroughUi(email)
        createClubThroughUi(clubName)
        return email
    }

    /** Opens a main tab by its label (e.g. "Tagebuch", "Mitglieder", "Mehr"). */
    fun ComposeTestRule.openTab(label: String) = clickText(label)

    /** Opens an entry of the More list by its label (e.g. "Vereinsverwaltung"). */
    fun ComposeTestRule.openMoreEntry(label: String) {
        openTab("Mehr")
        clickText(label)
    }
}
