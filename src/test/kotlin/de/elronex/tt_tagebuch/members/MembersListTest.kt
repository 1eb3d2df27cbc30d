/*
 * Checks the member list end to end. Members are created over HTTP with and without birth dates,
 * and one is added as a participant of a training day. The list must be sorted, carry the merged
 * last-training line, filter by TT age class and keep its rows when a reload fails. Row order is
 * compared through semantics bounds, and the age-class dropdown is driven through its menu.
 * Switching the stub to unreachable before leaving a detail screen forces the failing reload.
 */
package de.elronex.tt_tagebuch.members

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.elronex.tt_tagebuch.ShellTestSupport.clickText
import de.elronex.tt_tagebuch.ShellTestSupport.openTab
import de.elronex.tt_tagebuch.ShellTestSupport.waitForText
import de.elronex.tt_tagebuch.app.MainActivity
import de.elronex.tt_tagebuch.app.ui.getSeasonStartYearFromDateToday
import de.elronex.tt_tagebuch.members.MembersClub.Companion.newClub
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MembersListTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Returns the top edge of the first node with this text in root coordinates, so a smaller
     * value means the row is drawn higher.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun listIsSortedFiltersByAgeClassAndKeepsStaleRowsWhenReloadFails() {
        val club = compose.newClub()
        // This birth date lies ten years before the season start year, and the J11 filter below
        // keeps this member.
        val j11 = "${getSeasonStartYearFromDateToday() - 10}-03-01"
        val zoe = club.member("Zoe", "Adam", JSONObject().put("birthdate", "1990-05-05"))
        // Zoe trained on 4 March 2025: the training statistics are merged into the list.
        val date = JSONObject(club.call("POST", "/api/diary/${club.clubId}",
            JSONObject().put("date", "2025-03-04").put("trainingStart", "18:00").put("trainingEnd", "20:00"))).getInt("id")
        club.call("POST", "/api/participants/add", JSONObject().put("diaryDateId", date).put("memberId", zoe))
        club.member("anna", "Berg", JSONObject().put("birthdate", j11))
        // This member has the same last name as the first one, so the first name decides their
        // order.
        club.member("Carl", "Adam")
        compose.openTab("Mitglieder")
        compose.showInList("Berg, anna")
        // Last name, then first name, case-insensitive.
        assertTrue(top("Adam, Carl") < top("Adam, Zoe"))
        assertTrue(top("Adam, Zoe") < top("Berg, anna"))
        compose.showInList("Letztes Training: 2025-03-04", substring = true)

        compose.showInList("Altersklasse: Alle")
        compose.clickText("Altersklasse: Alle")
        compose.clickMenuItem("J11")
        compose.waitUntil { compose.onAllNodesWithTextCount("Adam, Zoe") == 0 }
        compose.onNodeWithText("Berg, anna").assertExists()

        // Reload while the server is unreachable: the list stays and the stale hint shows.
        club.call("POST", "/__stub/members-unreachable", JSONObject().put("clubId", club.clubId))
        compose.clickText("Berg, anna")
        compose.clickText("Zurück")
        compose.waitForText("evtl. veraltet", substring = true)
        compose.showInList("Berg, anna")
    }
}

