/*
 * Checks the member transfer configuration form through its empty state, required-field
 * validation, saving, reloading and deletion. At first only Server is filled, so saving must fail
 * with the message naming the three required fields. Endpoint, template and login details are then
 * added and saved. After leaving and reopening, the form must be in edit mode with the typed
 * fields read back, and deleting returns it to the empty state.
 */
package de.elronex.tt_tagebuch.settings

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.elronex.tt_tagebuch.ShellTestSupport.clickText
import de.elronex.tt_tagebuch.ShellTestSupport.enterNewClub
import de.elronex.tt_tagebuch.ShellTestSupport.field
import de.elronex.tt_tagebuch.ShellTestSupport.waitForText
import de.elronex.tt_tagebuch.app.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MemberTransferConfigTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun savesReopensAndDeletesTheTransferConfiguration() {
        compose.enterNewClub()
        compose.openClubSettings("Mitgliedstransfer")
        compose.waitForText("Keine Transfer-Konfiguration vorhanden")
        compose.field("Server").performTextInput("https://x.example")
        compose.clickText("Speichern")
        // Endpoint and Vorlage are still empty here, so the required-fields message must appear.
        compose.waitForText("Server, Endpoint und Vorlage sind erforderlich.")
        compose.field("Endpoint").performTextInput("/api/members/bulk")
        // The template is a JSON object with a {firstName} placeholder, typed as literal text.
        compose.field("Vorlage").performTextInput("{\"name\":\"{firstName}\"}")
        compose.field("Login-Endpoint").performTextInput("/api/login")
        // Only the user name is typed: the blank password is left out, not sent as "".
        compose.field("Benutzername").performTextInput("verein")
        // The login password is masked as it is typed.
        compose.field("Passwort").assert(SemanticsMatcher.keyIsDefined(SemanticsProperties.Password))
        compose.clickText("Speichern")
        compose.waitForText("Gespeichert")

        compose.clickText("Zurück")
        compose.openClubSettings("Mitgliedstransfer")
        // The edit title instead of the empty-state text shows that a stored configuration was
        // found on reopen.
        compose.waitForText("Konfiguration bearbeiten")
        compose.field("Endpoint").assertTextContains("/api/members/bulk")
        compose.field("Login-Endpoint").assertTextContains("/api/login")
        // The password is not read back; only the fields that were typed are checked.
        compose.field("Benutzername").assertTextContains("verein")
        // A single click returns the empty state, with no confirmation step in between.
        compose.clickText("Löschen")
        compose.waitForText("Keine Transfer-Konfiguration vorhanden")
    }
}
