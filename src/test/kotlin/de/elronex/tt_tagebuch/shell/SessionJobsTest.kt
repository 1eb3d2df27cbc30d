/*
 * Drives MainActivity through the Compose test rule against the stub backend to check how the
 * shell handles a session across restarts and when the backend stops accepting it. Each test first
 * registers a user with a club through enterNewClub. It then acts through the UI and waits for a
 * screen, recognising the login screen by its "Passwort vergessen?" link. Sessions are cut off
 * from outside through the stub's revoke endpoint, and restart recreates the activity to stand in
 * for a new app start.
 */
package de.elronex.tt_tagebuch.shell

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.elronex.tt_tagebuch.ShellTestSupport.clickText
import de.elronex.tt_tagebuch.ShellTestSupport.createClubThroughUi
import de.elronex.tt_tagebuch.ShellTestSupport.enterNewClub
import de.elronex.tt_tagebuch.ShellTestSupport.field
import de.elronex.tt_tagebuch.ShellTestSupport.http
import de.elronex.tt_tagebuch.ShellTestSupport.loginThroughUi
import de.elronex.tt_tagebuch.ShellTestSupport.openMoreEntry
import de.elronex.tt_tagebuch.ShellTestSupport.uniqueName
import de.elronex.tt_tagebuch.ShellTestSupport.waitForText
import de.elronex.tt_tagebuch.app.MainActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Shell jobs 1 and 7–10: restore at start, log out, delete account, session check, forced logout on 401. */
@RunWith(AndroidJUnit4::class)
class SessionJobsTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Recreates the activity and waits for idle, so the next lookups see what the app rebuilds on
     * a new start rather than the old composition.
     */
    private fun restart() {
        compose.activityRule.scenario.recreate()
        compose.waitForIdle()
    }

    /**
     * Goes through the stub-only endpoint: afterwards the backend rejects the session of that
     * email, while the app still holds it.
     */
    private fun revoke(email: String) = http("POST", "/__stub/revoke", JSONObject().put("email", email))

    @Test
    fun restartOpensLastClubAndInvalidSessionStartsAtLogin() {
        val club = uniqueName()
        // Keeps the email that enterNewClub registered, so the session can be revoked later.
        val email = compose.enterNewClub(club)
        restart()
        compose.waitForText(club, substring = true)
        compose.waitForText("Mehr")
        // Revoking between the two restarts means the stored session is invalid at the second
        // start, which must then open at login.
        revoke(email)
        restart()
        compose.waitForText("Passwort vergessen?")
    }

    @Test
    fun logout() {
        compose.enterNewClub()
        compose.openMoreEntry("Abmelden")
        compose.waitForText("Passwort vergessen?")
        // Still at login after a restart, so logging out also dropped the stored session, not only
        // the screen.
        restart()
        compose.waitForText("Passwort vergessen?")
    }

    @Test
    fun deleteAccountWithPassword() {
        val email = compose.enterNewClub()
        compose.openMoreEntry("Konto löschen")
        // A wrong password comes first: the dialog must stay open and show the error.
        compose.field("Passwort").performTextInput("falsch")
        // Requiring a click action restricts the match to the button, not to other text with the
        // same words.
        compose.onAllNodes(hasText("Endgültig löschen") and hasClickAction()).onFirst().performClick()
        compose.waitForText("Passwort ist falsch.")
        // Replacing the text, rather than appending, discards the wrong input before the second
        // attempt.
        compose.field("Passwort").performTextReplacement("secret1")
        compose.onAllNodes(hasText("Endgültig löschen") and hasClickAction()).onFirst().performClick()
        compose.waitForText("Passwort vergessen?")
        // secret1 is the password the account was created with, so a 400 on login shows the
        // account is gone at the backend.
        assertEquals(400, http("POST", "/api/auth/login", JSONObject().put("email", email).put("password", "secret1")).first)
    }

    @Test
    fun sessionCheck() {
        compose.enterNewClub()
        compose.openMoreEntry("Sitzung prüfen")
        compose.waitForText("Sitzung gültig")
    }

    @Test
    fun anyUnauthorizedAnswerLogsOut() {
        val email = compose.enterNewClub()
        // Revoking before the refresh makes that refresh get an unauthorized answer.
        revoke(email)
        compose.clickText("Aktualisieren")
        compose.waitForText("Ihre Sitzung ist abgelaufen", substring = true)
        compose.waitForText("Passwort vergessen?")
        // A call that sends a body (feedback, POST) ends the same way.
        compose.loginThroughUi(email)
        compose.createClubThroughUi()
        compose.openMoreEntry("Feedback senden")
        compose.field("Nachricht").performTextInput("Nach dem Widerruf")
        // Revoked again, because the new login issued a fresh session.
        revoke(email)
        compose.onAllNodes(hasText("Senden") and hasClickAction()).onFirst().performClick()
        compose.waitForText("Passwort vergessen?")
    }
}
