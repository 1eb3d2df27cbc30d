/*
 * Seeds a member through the backend, then checks the member detail screen. The seed is a training
 * day, a participation and an assigned exercise, plus two training groups. The test checks that
 * the participation date shows, that the exercise count appears only for the overall period, and
 * that group chips can be added and removed.
 */
package de.elronex.tt_tagebuch.members

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.elronex.tt_tagebuch.ShellTestSupport.clickText
import de.elronex.tt_tagebuch.ShellTestSupport.openTab
import de.elronex.tt_tagebuch.ShellTestSupport.waitForText
import de.elronex.tt_tagebuch.app.MainActivity
import de.elronex.tt_tagebuch.members.MembersClub.Companion.newClub
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MemberDetailTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun showsExerciseStatsByPeriodParticipationsAndGroupChips() {
        // Creates a fresh user and club for this test; the club helper then issues the HTTP calls
        // below.
        val club = compose.newClub()
        val anna = club.member("Anna", "Detail")
        // Two groups give the picker more than one choice; only U12 is used below.
        club.call("POST", "/api/training-groups/${club.clubId}", JSONObject().put("name", "U12"))
        club.call("POST", "/api/training-groups/${club.clubId}", JSONObject().put("name", "U15"))
        // An old training day (outside the last 12 months) where Anna did "Topspin".
        val date = JSONObject(club.call("POST", "/api/diary/${club.clubId}",
            JSONObject().put("date", "2020-01-10").put("trainingStart", "18:00").put("trainingEnd", "20:00"))).getInt("id")
        // Registers Anna as a participant of that day; the participant id, not the member id,
        // links the exercise.
        val pid = JSONObject(club.call("POST", "/api/participants/add", JSONObject().put("diaryDateId", date).put("memberId", anna))).getInt("id")
        val item = JSONObject(club.call("POST", "/api/diary-date-activities/${club.clubId}",
            JSONObject().put("diaryDateId", date).put("activity", "Topspin"))).getInt("id")
        // Assigns the Topspin item to Anna's participation, so it counts in her statistics.
        club.call("POST", "/api/diary-member-activities/${club.clubId}/$item", JSONObject().put("participantIds", JSONArray().put(pid)))

        compose.openTab("Mitglieder")
        compose.clickText("Detail, Anna")
        // The 2020 training day is listed among her participations even though it is old.
        compose.waitForText("2020-01-10")
        // The default period leaves the 2020 entry out, so no statistics are shown.
        compose.waitForText("Keine Statistik vorhanden")
        compose.clickText("Gesamt")
        // Switching to "Gesamt" counts the old day as well: one Topspin.
        compose.waitForText("Topspin: 1")

        compose.waitForText("Keine Gruppen zugeordnet")
        compose.clickText("Gruppe hinzufügen…")
        compose.clickMenuItem("U12")
        // The assigned group shows as a chip with a "✕" that removes it when tapped.
        compose.waitForText("✕ U12")
        compose.clickText("✕ U12")
        compose.waitForText("Keine Gruppen zugeordnet")
    }
}
