/*
 * Uploads two group photos through the member screen's picker and deletes one of them. The test
 * counts the "Löschen" buttons, one per stored photo, to follow the list. Every tap waits until
 * its button is enabled, since buttons stay disabled while an upload or delete runs.
 */
package de.elronex.tt_tagebuch.members

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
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
class MemberGroupPhotosTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /** The screen's buttons stay disabled while an upload or delete runs (in the application scope). */
    private fun tapWhenEnabled(text: String) {
        // Polls up to 10 s for an enabled node with the label; clicking earlier would hit a
        // disabled button and do nothing.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.clickText(text)
    }

    @Test
    fun uploadsListsAndDeletesGroupPhotos() {
        val club = compose.newClub()
        club.member("Gabi", "Gruppe")
        compose.openTab("Mitglieder")
        compose.clickText("Gruppenfoto")
        compose.waitForText("Keine Gruppenfotos.")
        // The title is typed before picking, so the upload takes it.
        compose.field("Titel").performTextInput("Saison 24/25")
        tapWhenEnabled("Foto wählen")
        compose.awaitPicker()
        pickImage(compose.activity, "group1.jpg")
        // The title field is cleared once the upload has finished.
        compose.waitFieldCleared("Saison 24/25")
        compose.waitForText("Saison 24/25")
        // A blank title is stored as "Gruppenfoto".
        tapWhenEnabled("Foto wählen")
        compose.awaitPicker()
        pickImage(compose.activity, "group2.jpg")
        // Two delete buttons mean both photos are listed.
        compose.waitUntil(10_000) { compose.onAllNodesWithTextCount("Löschen") == 2 }
        tapWhenEnabled("Löschen")
        // One button left means exactly one photo was removed.
        compose.waitUntil(10_000) { compose.onAllNodesWithTextCount("Löschen") == 1 }
    }
}
