/*
 * Takes training groups from creation to deletion. First, two members are created over HTTP with
 * the e-mail, token and club id from newClubWithApi, so the add-member menu has entries to offer.
 * The test checks the blank-name error, creates two groups and renames one. It then adds both
 * members one after the other, removes one and finally deletes the renamed group. After each step
 * it waits until the screen shows the server's answer.
 */
package de.elronex.tt_tagebuch.settings

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.elronex.tt_tagebuch.ShellTestSupport
import de.elronex.tt_tagebuch.ShellTestSupport.clickText
import de.elronex.tt_tagebuch.ShellTestSupport.field
import de.elronex.tt_tagebuch.ShellTestSupport.waitForText
import de.elronex.tt_tagebuch.app.MainActivity
import de.elronex.tt_tagebuch.members.showInList
import org.json.JSONObject
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ClubTrainingGroupsTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun createsRenamesFillsAndDeletesGroups() {
        val (email, token, clubId) = compose.newClubWithApi()
        for ((f, l) in listOf("Anna" to "Alt", "Bodo" to "Bunt")) {
            // The club id goes in the path, and the response is ignored. A failed create only
            // shows up later, as a name missing from the menu.
            ShellTestSupport.http("POST", "/api/clubmembers/set/$clubId", JSONObject().put("firstname", f).put("lastname", l), token, email)
        }
        compose.openClubSettings("Trainingsgruppen")
        compose.clickText("+ Neue Gruppe")
        compose.clickText("Anlegen")
        // Submitting with an empty name must show the validation message and leave the form open.
        compose.waitForText("Der Gruppenname darf nicht leer sein.")
        // The name is typed with blanks around it, and the group is still expected to appear under
        // the bare name.
        compose.field("Gruppenname").performTextInput("  U12 ")
        compose.clickText("Anlegen")
        // The form closes once the server has the group (the typed name alone would match too early).
        compose.waitForText("+ Neue Gruppe")
        compose.waitForText("U12")
        compose.clickText("+ Neue Gruppe")
        compose.field("Gruppenname").performTextInput("Erwachsene")
        compose.clickText("Anlegen")
        compose.waitForText("+ Neue Gruppe")
        compose.showInList("Erwachsene")

        compose.clickText("Bearbeiten")
        compose.field("Gruppenname").performTextClearance()
        compose.field("Gruppenname").performTextInput("U13")
        compose.clickText("Speichern")
        // The edit form counts as closed once no Speichern node is left. Waiting for U13 alone
        // could match the text still in the field.
        compose.waitUntil(10_000) { compose.count("Speichern") == 0 }
        compose.waitForText("U13")

        compose.clickText("Mitglied hinzufügen...")
        // clickLast picks the menu's entry, which follows any other clickable node with the same
        // name.
        compose.clickLast("Anna Alt")
        // Anna stands in the group (with her remove button) and the menu is closed.
        compose.waitForText("× Entfernen")
        // Anna is in the group now, so only Bodo is offered.
        compose.clickText("Mitglied hinzufügen...")
        compose.waitForText("Bodo Bunt")
        // Exactly one node with the first member's name means that member is shown in the group
        // and no longer offered in the open menu.
        check(compose.count("Anna Alt") == 1)
        compose.clickLast("Bodo Bunt")
        // With both members in the group, the menu has nothing left to offer.
        compose.waitForText("Keine Mitglieder verfügbar")
        compose.clickText("× Entfernen")
        // Removal is done when the first member's name has vanished from the screen, count 0.
        compose.waitUntil(10_000) { compose.count("Anna Alt") == 0 }

        compose.clickText("Löschen")
        // The first Löschen opens a confirmation, and clickLast taps its button, which sits after
        // the screen's own Löschen.
        compose.clickLast("Löschen")
        compose.waitUntil(10_000) { compose.count("U13") == 0 }
        // Only the renamed group is gone; the other group must still be listed.
        compose.waitForText("Erwachsene")
    }
}
