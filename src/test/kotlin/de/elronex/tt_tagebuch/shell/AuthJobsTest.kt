/*
 * Walks through registration, account activation, forgotten password and password reset on the
 * screens reached before login. Each test first provokes a server error with a taken address, a
 * wrong code or a wrong token, and waits for the server's message. It then repeats the step with
 * valid data. Activation codes and reset tokens are read from the JSON object that mail returns
 * for an address, and that value is typed into the UI. button restricts matches to clickable nodes
 * and takes the first one.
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
import de.elronex.tt_tagebuch.ShellTestSupport.field
import de.elronex.tt_tagebuch.ShellTestSupport.http
import de.elronex.tt_tagebuch.ShellTestSupport.loginThroughUi
import de.elronex.tt_tagebuch.ShellTestSupport.mail
import de.elronex.tt_tagebuch.ShellTestSupport.registeredUser
import de.elronex.tt_tagebuch.ShellTestSupport.uniqueEmail
import de.elronex.tt_tagebuch.ShellTestSupport.waitForText
import de.elronex.tt_tagebuch.app.MainActivity
import org.json.JSONObject
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Shell jobs 3–6: register, activate, forgot password, reset password. */
@RunWith(AndroidJUnit4::class)
class AuthJobsTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Filtering on click actions skips plain text nodes that carry the same label as the button.
     */
    private fun button(text: String) = compose.onAllNodes(hasText(text) and hasClickAction()).onFirst()

    @Test
    fun register() {
        // registeredUser supplies an address the server already knows, so the first attempt hits
        // the duplicate check.
        val taken = registeredUser()
        compose.clickText("Registrieren")
        compose.field("E-Mail").performTextInput(taken)
        compose.field("Passwort").performTextInput("secret1")
        button("Registrieren").performClick()
        compose.waitForText("Diese E-Mail-Adresse ist bereits registriert.")
        val email = uniqueEmail()
        // Replacement rather than input, because the field still holds the taken address. The
        // password typed earlier stays as it is.
        compose.field("E-Mail").performTextReplacement(email)
        button("Registrieren").performClick()
        compose.waitForText("Registrierung erfolgreich", substring = true)
        // A successful registration must leave an activation code in the mail record for this
        // address.
        assertFalse(mail(email).isNull("activationCode"))
    }

    @Test
    fun activateAccount() {
        val email = uniqueEmail()
        // Registering over HTTP without activating leaves an open activation code for the UI to
        // use.
        http("POST", "/api/auth/register", JSONObject().put("email", email).put("password", "secret1"))
        compose.clickText("Konto aktivieren")
        compose.field("Aktivierungscode").performTextInput("falsch")
        button("Aktivieren").performClick()
        compose.waitForText("Ungültiger Aktivierungscode.")
        // Swaps the wrong code for the one from the mail record, keeping the rest of the screen as
        // it is.
        compose.field("Aktivierungscode").performTextReplacement(mail(email).getString("activationCode"))
        button("Aktivieren").performClick()
        compose.waitForText("Konto aktiviert", substring = true)
        compose.clickText("Zum Login")
        compose.loginThroughUi(email)
        // After activation, logging in leads to club selection.
        compose.waitForText("Verein auswählen")
    }

    @Test
    fun forgotPassword() {
        val email = registeredUser()
        compose.clickText("Passwort vergessen?")
        compose.field("E-Mail").performTextInput(email)
        button("Link senden").performClick()
        compose.waitForText("Falls ein Konto", substring = true)
        // The on-screen reply is phrased conditionally, so the resetToken in the mail record is
        // what shows that a reset was actually started.
        assertFalse(mail(email).isNull("resetToken"))
    }

    @Test
    fun resetPassword() {
        val email = registeredUser()
        // Requesting the reset over HTTP makes a token exist before the UI form is used.
        http("POST", "/api/auth/forgot-password", JSONObject().put("email", email))
        compose.clickText("Passwort vergessen?")
        compose.clickText("Neues Passwort setzen")
        compose.field("Token").performTextInput("falsch")
        compose.field("Neues Passwort").performTextInput("neues-pw")
        button("Passwort speichern").performClick()
        compose.waitForText("Ungültiger oder abgelaufener Token.")
        compose.field("Token").performTextReplacement(mail(email).getString("resetToken"))
        button("Passwort speichern").performClick()
        compose.waitForText("erfolgreich geändert", substring = true)
        // The new password is first checked directly against the login API; first holds the HTTP
        // status code.
        assertTrue(http("POST", "/api/auth/login", JSONObject().put("email", email).put("password", "neues-pw")).first == 200)
        compose.clickText("Zum Login")
        // The same password must also work through the login screen.
        compose.loginThroughUi(email, "neues-pw")
        compose.waitForText("Verein auswählen")
    }
}
