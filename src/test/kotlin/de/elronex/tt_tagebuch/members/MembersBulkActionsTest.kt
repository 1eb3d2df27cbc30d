/*
 * Exercises the bulk actions of the member list: rows are ticked through their selection
 * checkboxes, then a bulk button above the rows is tapped. Each outcome is checked both by the
 * screen's note and by member state read back over HTTP. A mixed selection, in which the server
 * refuses one member, must produce the partial-failure note with its count of failures.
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
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MembersBulkActionsTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Delegates to selectRow, which scrolls the row into view before ticking it, because rows
     * outside the visible part are not composed.
     */
    private fun select(row: String) = compose.selectRow(row)

    /** The bulk buttons stand above the rows. */
    private fun bulk(button: String) {
        compose.showInList(button)
        compose.clickText(button)
    }

    @Test
    fun bulkFormsAndTestMembershipWithPartialFailureNote() {
        val club = compose.newClub()
        val test = JSONObject().put("testMembership", true)
        club.member("Anna", "Aal", test)
        club.member("Berta", "Bach", test)
        club.member("Carla", "Cord", test)
        club.member("Dora", "Dach")
        compose.openTab("Mitglieder")
        listOf("Aal, Anna", "Bach, Berta", "Cord, Carla").forEach(::select)
        bulk("Testmitgliedschaft beenden")
        compose.waitForText("Testmitgliedschaften aktualisiert.")
        assertEquals(0, club.members().count { it.getBoolean("testMembership") })

        // Dora is no test member: one of two fails, and the note says how many.
        select("Aal, Anna")
        select("Dach, Dora")
        // Turns the first member back into a test member over HTTP, so that of the two selected
        // members only this one can succeed.
        club.call("POST", "/api/clubmembers/set/${club.clubId}",
            JSONObject().put("id", club.memberNamed("Anna").getInt("id")).put("firstname", "Anna").put("lastname", "Aal").put("testMembership", true))
        bulk("Testmitgliedschaft beenden")
        compose.waitForText("Teilweise fehlgeschlagen (1).")

        listOf("Bach, Berta", "Cord, Carla").forEach(::select)
        bulk("Formular übergeben")
        compose.waitForText("Formularstatus aktualisiert.")
        assertEquals(setOf("Berta", "Carla"), club.members().filter { it.getBoolean("memberFormHandedOver") }.map { it.getString("firstName") }.toSet())
    }
}
