/*
 * Adds two notes on a member's detail screen and deletes one. The test first checks that an empty
 * note is rejected. It then waits for each save to clear the input, and after the delete checks
 * that the other note survives.
 */
package de.elronex.tt_tagebuch.members

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.elronex.tt_tagebuch.ShellTestSupport.clickText
import de.elronex.tt_tagebuch.ShellTestSupport.field
import de.elronex.tt_tagebuch.ShellTestSupport.openTab
import de.elronex.tt_tagebuch.ShellTestSupport.waitForText
import de.elronex.tt_tagebuch.app.MainActivity
import de.elronex.tt_tagebuch.members.MembersClub.Companion.newClub
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MemberNotesTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun addsListsAndDeletesNotes() {
        val club = compose.newClub()
        club.member("Nora", "Notiz")
        compose.openTab("Mitglieder")
        compose.clickText("Notiz, Nora")
        // The detail's loads reset the note error: wait until the last of them (the orders) has answered.
        compose.waitForText("Für dieses Mitglied gibt es noch keine Bestellungen.")
        compose.clickText("Notiz hinzufügen")
        // Adding with an empty field shows an error instead of saving.
        compose.waitForText("Bitte einen Notiztext eingeben.")
        compose.field("Neue Notiz").performTextInput("Rückhand üben")
        compose.clickText("Notiz hinzufügen")
        // The input clears only after a successful save, so the next note is not typed into the
        // old text.
        compose.waitFieldCleared("Rückhand üben")
        compose.waitForText("Rückhand üben")
        compose.field("Neue Notiz").performTextInput("Aufschlag")
        compose.clickText("Notiz hinzufügen")
        compose.waitFieldCleared("Aufschlag")
        compose.waitForText("Aufschlag")
        // The test expects the first delete button to belong to "Rückhand üben", since that note
        // vanishes and "Aufschlag" stays.
        compose.clickText("Löschen")
        compose.waitUntil(5_000) { compose.onAllNodesWithTextCount("Rückhand üben") == 0 }
        compose.waitForText("Aufschlag")
    }
}
