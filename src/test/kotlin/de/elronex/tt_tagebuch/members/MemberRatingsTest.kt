/*
 * Checks the TTR/QTTR update from the members screen. The stub server is seeded with a ranking row
 * for one of two members. The first update runs without an association number and must surface the
 * server's refusal. Once the club settings are set over the API, a second attempt succeeds and the
 * member row shows both values.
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
class MemberRatingsTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun updatesTtrAndQttrFromTheRankingList() {
        val club = compose.newClub()
        club.member("Rita", "Rang")
        club.member("Olaf", "Ohne")
        // Only one of the two members gets a ranking row, matched by first and last name, so the
        // other member stays without ratings.
        club.call("POST", "/__stub/ratings", JSONObject().put("clubId", club.clubId).put("ratings",
            JSONArray().put(JSONObject().put("firstName", "Rita").put("lastName", "Rang").put("ttr", 1512).put("qttr", 1498))))
        compose.openTab("Mitglieder")
        compose.waitForText("Rang, Rita")
        // Without the association number the server refuses, and its reason is shown.
        compose.clickText("TTR/QTTR")
        compose.waitForText("Keine Vereinsnummer hinterlegt", substring = true)
        club.call("PUT", "/api/clubs/${club.clubId}/settings", JSONObject().put("associationNumber", "SN-12-3456"))
        compose.clickText("TTR/QTTR")
        compose.waitForText("Ratings aktualisiert.")
        compose.showInList("TTR 1512 / QTTR 1498")
    }
}
