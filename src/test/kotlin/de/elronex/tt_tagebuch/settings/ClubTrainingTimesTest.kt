/*
 * Adds, edits and deletes a training time for a club that has one group created over HTTP.
 * setTimes replaces both time fields, so each attempt starts from empty text. An end before the
 * start is rejected with the server's message, and the same form takes a corrected second attempt.
 * The saved time is then listed as day and range, moved to another day through editing, and
 * removed through a confirmation.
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
class ClubTrainingTimesTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Clears each field before typing, so the second attempt does not append to the text left by
     * the first.
     */
    private fun setTimes(start: String, end: String) {
        compose.field("Von").performTextClearance()
        compose.field("Von").performTextInput(start)
        compose.field("Bis").performTextClearance()
        compose.field("Bis").performTextInput(end)
    }

    @Test
    fun addsEditsAndDeletesTrainingTimes() {
        val (email, token, clubId) = compose.newClubWithApi()
        // Creates one group over HTTP before the tab opens; the response is not checked.
        ShellTestSupport.http("POST", "/api/training-groups/$clubId", JSONObject().put("name", "U12"), token, email)
        compose.openClubSettings("Trainingszeiten")
        compose.waitForText("Keine Trainingszeiten definiert")
        compose.clickText("+ Zeit hinzufügen")
        compose.clickText("Montag")
        // The day picker starts on Montag, and clickLast chooses the menu's Dienstag entry.
        compose.clickLast("Dienstag")
        // With 18:00 to 17:00 the end lies an hour before the start, which must be refused.
        setTimes("18:00", "17:00")
        compose.clickText("Anlegen")
        // The server's reason stands above the groups.
        compose.showInList("Das Ende muss nach dem Beginn liegen.")
        setTimes("18:00", "19:30")
        compose.clickText("Anlegen")
        // The list line joins the day and the range, with an en dash between the times.
        compose.waitForText("Dienstag 18:00–19:30")

        compose.clickText("Bearbeiten")
        compose.clickText("Dienstag")
        compose.clickLast("Mittwoch")
        compose.clickText("Speichern")
        compose.waitForText("Mittwoch 18:00–19:30")

        compose.clickText("Löschen")
        // As with groups, the first Löschen asks for confirmation and clickLast confirms it.
        compose.clickLast("Löschen")
        compose.waitForText("Keine Trainingszeiten definiert")
    }
}
