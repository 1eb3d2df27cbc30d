/*
 * Runs the member transfer from the members screen in two phases. With no transfer configuration,
 * the screen shows a setup hint. After a configuration is posted over the API, the reopened screen
 * shows its server, and a started transfer reports both club members as transferred.
 */
package de.elronex.tt_tagebuch.members

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.elronex.tt_tagebuch.ShellTestSupport.clickText
import de.elronex.tt_tagebuch.ShellTestSupport.openTab
import de.elronex.tt_tagebuch.ShellTestSupport.waitForText
import de.elronex.tt_tagebuch.app.MainActivity
import de.elronex.tt_tagebuch.members.MembersClub.Companion.newClub
import org.json.JSONObject
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MemberTransferRunTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun showsTheSetupHintThenRunsTheTransfer() {
        val club = compose.newClub()
        club.member("Tara", "Transfer")
        club.member("Udo", "Uebertrag")
        compose.openTab("Mitglieder")
        compose.clickText("Mitgliedstransfer")
        compose.waitForText("Es ist keine Transfer-Konfiguration hinterlegt", substring = true)
        compose.clickText("Zurück")
        // The template holds a placeholder for the member's first name. The configuration is
        // stored over HTTP behind the app's back, which is why the transfer screen is left and
        // reopened to load it.
        club.call("POST", "/api/member-transfer-config/${club.clubId}", JSONObject().put("server", "https://x.example")
            .put("transferEndpoint", "/api/members/bulk").put("transferTemplate", "{\"name\":\"{firstName}\"}"))
        compose.clickText("Mitgliedstransfer")
        compose.waitForText("Server: https://x.example")
        compose.clickText("Transfer starten")
        compose.waitForText("Transfer abgeschlossen. 2 von 2 Mitgliedern übertragen.", substring = true)
    }
}
