/*
 * Checks the general club settings tab twice: once through the screen and once through what the
 * app sent to the server. The test fills the welcome text, federation member number and state
 * fields, clicks one data-quality toggle and saves. It then leaves the tab and reopens it to read
 * the values back. A second save, made after clearing the state field, is then looked up in the
 * server's request log by id, and its JSON body is checked for every data-quality flag.
 */
package de.elronex.tt_tagebuch.settings

import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.elronex.tt_tagebuch.ShellTestSupport.clickText
import de.elronex.tt_tagebuch.ShellTestSupport.enterNewClub
import de.elronex.tt_tagebuch.ShellTestSupport.apiLogin
import de.elronex.tt_tagebuch.ShellTestSupport.field
import de.elronex.tt_tagebuch.ShellTestSupport.http
import de.elronex.tt_tagebuch.ShellTestSupport.waitForText
import de.elronex.tt_tagebuch.app.MainActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ClubGeneralSettingsTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun savesTheSettingsAndShowsThemAgain() {
        val email = compose.enterNewClub()
        compose.openClubSettings("Einstellungen")
        compose.waitForText("Begrüßungstext")
        compose.field("Begrüßungstext").performTextInput("Willkommen in der Halle!")
        compose.field("Verbandsmitgliedsnummer").performTextInput("SN-12-3456")
        compose.field("Bundesland").performTextInput("NW")
        // This click is the only change to the data-quality flags, so the final assertion expects
        // Email true and the other four false.
        compose.clickText("E-Mail erforderlich")
        compose.clickText("Speichern")
        compose.waitForText("Gespeichert")
        compose.clickText("Zurück")
        compose.openClubSettings("Einstellungen")
        compose.waitForText("Willkommen in der Halle!")
        compose.field("Verbandsmitgliedsnummer").assertTextContains("SN-12-3456")
        // Clearing the state field and saving again sends a second PUT. The log lookup below uses
        // entry 0, so it depends on this save being the entry the server returns first.
        compose.field("Bundesland").performTextClearance()
        compose.clickText("Speichern")
        compose.waitForText("Gespeichert")
        // Every data-quality flag goes on the wire, the unticked ones as false.
        val token = apiLogin(email)
        // The log list is filtered to PUT requests on /settings. Only the id of its first entry is
        // used, and a second call fetches that entry's full record.
        val logs = JSONObject(http("GET", "/api/logs?path=/settings&method=PUT", token = token, email = email).second)
        val id = logs.getJSONObject("data").getJSONArray("logs").getJSONObject(0).getInt("id")
        // requestBody arrives as a JSON string inside the record, so it is parsed a second time.
        val sent = JSONObject(JSONObject(http("GET", "/api/logs/$id", token = token, email = email).second).getJSONObject("data").getString("requestBody"))
        val quality = sent.getJSONObject("dsbDataQualityRequirements")
        // Builds the keys requireStreet through requireEmail in this order. getBoolean throws if a
        // flag is absent from the body, so a flag left off the wire also fails the test.
        assertEquals(listOf(false, false, false, false, true), listOf("Street", "PostalCode", "City", "Phone", "Email").map { quality.getBoolean("require$it") })
    }
}
