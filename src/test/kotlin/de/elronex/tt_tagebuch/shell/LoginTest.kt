/*
 * Checks the login screen's two error paths and its success path. A wrong password shows the
 * server's message. A second login with the right password on the same screen reaches club
 * selection. Submitting with empty fields shows the required-fields message.
 */
package de.elronex.tt_tagebuch.shell

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.elronex.tt_tagebuch.ShellTestSupport.loginThroughUi
import de.elronex.tt_tagebuch.ShellTestSupport.registeredUser
import de.elronex.tt_tagebuch.ShellTestSupport.waitForText
import de.elronex.tt_tagebuch.app.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class LoginTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun wrongPasswordShowsServerMessageThenRightPasswordOpensClubSelect() {
        val email = registeredUser()
        compose.loginThroughUi(email, "wrong-password")
        compose.waitForText("E-Mail oder Passwort ist falsch.")
        // The second attempt runs on the screen that still shows the error, without restarting the
        // activity.
        compose.loginThroughUi(email)
        compose.waitForText("Verein auswählen")
    }

    @Test
    fun emptyFieldShowsRequiredMessage() {
        // Waiting for the forgot-password link makes sure the login screen is shown before the
        // tap.
        compose.waitForText("Passwort vergessen?")
        // Only the clickable Anmelden is tapped, and both fields are left empty.
        compose.onAllNodes(hasText("Anmelden") and hasClickAction()).onFirst().performClick()
        compose.waitForText("E-Mail und Passwort sind erforderlich")
    }
}
