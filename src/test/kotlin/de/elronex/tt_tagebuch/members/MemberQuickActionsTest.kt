/*
 * Drives the member detail screen's quick actions through MainActivity against the test server,
 * then reads the member back over HTTP to check that each action reached the server. Two members
 * are created over the API first: one is flagged as a test member and has no birth date, and the
 * other has a birth date. The UI then hands over the form, ends the test membership, requests
 * click-TT and deactivates, and each step waits for its success text. Refusals are provoked on
 * purpose, so the screen must show the server's reason text instead of a success note.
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MemberQuickActionsTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun formTestMembershipClickTtAndDeactivate() {
        val club = compose.newClub()
        // The extra JSON fields are merged into the create request, so this member starts as a
        // test member without a birth date, which the click-TT step below depends on.
        club.member("Tim", "Probe", JSONObject().put("testMembership", true))
        val ina = club.member("Ina", "Zweite", JSONObject().put("birthdate", "2010-01-02"))
        compose.openTab("Mitglieder")
        compose.clickText("Probe, Tim")
        compose.clickText("Formular übergeben")
        compose.waitForText("Mitgliedsformular als übergeben markiert.")
        compose.clickText("Testmitgliedschaft beenden")
        compose.waitForText("Testmitgliedschaften aktualisiert.")
        // click-TT needs a birth date: the server's reason is shown.
        compose.clickText("click-TT")
        compose.waitForText("Für den click-TT-Antrag fehlt das Geburtsdatum.")
        compose.clickText("Deaktivieren")
        compose.waitForText("Mitglied deaktiviert.")
        // These assertions read state back over HTTP after the UI steps, so they check what the
        // server stored rather than what the screen shows.
        val tim = club.memberNamed("Tim")
        assertTrue(tim.getBoolean("memberFormHandedOver"))
        assertFalse(tim.getBoolean("testMembership"))
        assertFalse(tim.getBoolean("active"))

        compose.clickText("Zurück")
        compose.clickText("Zweite, Ina")
        compose.clickText("click-TT")
        compose.waitForText("click-TT-Antrag gestellt.")
        assertTrue(club.memberNamed("Ina").getBoolean("clickTtApplicationSubmitted"))
        // The server refuses (form already handed over behind the app's back, list not reloadable): its reason shows.
        club.call("POST", "/__stub/members-unreachable", JSONObject().put("clubId", club.clubId))
        // This marks the form as handed over directly over the API, after the stub has stopped
        // answering list reloads, so the app's tap goes to a server that then refuses.
        club.call("POST", "/api/clubmembers/quick-update-member-form/${club.clubId}/$ina")
        compose.clickText("Formular übergeben")
        compose.waitForText("Formular ist bereits übergeben.")
    }
}
