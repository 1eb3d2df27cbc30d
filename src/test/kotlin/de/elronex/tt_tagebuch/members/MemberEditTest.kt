/*
 * Creates a member through the editor UI, then edits it. The test checks the required-name
 * validation, the detail view that opens after saving, and the values the backend stored. An
 * existing member seeded beforehand must still appear in the list at the end.
 */
package de.elronex.tt_tagebuch.members

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.elronex.tt_tagebuch.ShellTestSupport.clickText
import de.elronex.tt_tagebuch.ShellTestSupport.field
import de.elronex.tt_tagebuch.ShellTestSupport.openTab
import de.elronex.tt_tagebuch.ShellTestSupport.waitForText
import de.elronex.tt_tagebuch.app.MainActivity
import de.elronex.tt_tagebuch.members.MembersClub.Companion.newClub
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MemberEditTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun createsAMemberWithContactsAndEditsIt() {
        val club = compose.newClub()
        // A member created beforehand, to check later that the new one does not replace the list.
        club.member("Erika", "Vorhanden")
        compose.openTab("Mitglieder")
        compose.clickText("Neues Mitglied")
        // Only the first name is filled, so the save below must fail validation.
        compose.field("Vorname").performTextInput("Max")
        // The editor checks the names before saving.
        compose.clickText("Speichern")
        compose.waitForText("Vor- und Nachname sind Pflichtfelder.")
        compose.field("Nachname").performTextInput("Test")
        compose.field("Geburtsdatum").performTextInput("2012-05-01")
        // The phone field appears only after this button is tapped.
        compose.clickText("Telefonnummer hinzufügen")
        compose.field("Telefonnummer").performTextInput("0170123")
        compose.clickText("Speichern")
        // The new member's detail opens and shows the phone.
        compose.waitForText("Max Test")
        compose.waitForText("Tel.: 0170123")
        // Reads the saved member back from the backend to check the birth date and phone, not just
        // what the screen shows.
        val max = club.memberNamed("Max")
        assertEquals("2012-05-01", max.getString("birthDate"))
        assertEquals("0170123", max.getString("phone"))

        compose.clickText("Bearbeiten")
        // Clearing first makes the city exactly "Köln" instead of appended text.
        compose.field("Ort").performTextClearance()
        compose.field("Ort").performTextInput("Köln")
        compose.clickText("Speichern")
        // The editor closes once saved; the detail shows the new city.
        compose.waitUntil(10_000) { compose.onAllNodesWithTextCount("Ort") == 0 }
        compose.waitForText("Köln", substring = true)
        assertEquals("Köln", club.memberNamed("Max").getString("city"))
        compose.clickText("Zurück")
        // The list shows members as "Last, First".
        compose.waitForText("Test, Max")
        compose.showInList("Vorhanden, Erika")
    }
}
