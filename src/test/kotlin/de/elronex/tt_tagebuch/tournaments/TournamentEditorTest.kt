/*
 * Runs Compose UI tests on the tournament editor reached from the tournaments list, one test per
 * tab: configuration, groups, participants, results, placements and doubles pairings. Each test
 * seeds a fresh TournamentStub with members, tournaments, classes, participants or matches through
 * its REST paths. It then opens the editor by name and drives a single tab. Results are checked on
 * screen and by polling the stub's endpoints with waitUntil and a 10 s limit, because a tap
 * reaches the stub only after the UI's request has run. The last pairing test changes the stub
 * behind the screen's back to see how the editor shows a server refusal.
 */
package de.elronex.tt_tagebuch.tournaments

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.elronex.tt_tagebuch.app.MainActivity
import java.time.LocalDate
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The tournament editor opened from the Browse list: one test per tab job. */
@RunWith(AndroidJUnit4::class)
class TournamentEditorTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The "Konfiguration" tab label shows the editor is open before any tab is tapped.
     */
    private fun openEditor(stub: TournamentStub, name: String) {
        compose.openTournaments(stub)
        compose.clickText(name)
        compose.waitText("Konfiguration")
    }

    @Test
    fun configurationSavesMetaDataAndEditsClasses() {
        val stub = TournamentStub().userWithClub()
        val tid = stub.tournament("Sommercup")
        openEditor(stub, "Sommercup")
        compose.type("Tische", "4")
        // Zero winning sets is out of range; the detail check below shows the server stores 1.
        compose.type("Gewinnsätze", "0")
        // The first toggle on this tab is the doubles switch, as the isDoublesTournament assertion
        // shows. Scrolling first brings it on screen.
        compose.onAllNodes(isToggleable()).onFirst().performScrollTo().performClick()
        compose.clickText("Speichern")
        // Waits for the pairing tab label as the sign that the saved doubles setting reached the
        // screen before the stub is read.
        compose.waitText("Doppel-Paarungen")
        val d = stub.detail(tid)
        assertEquals(4, d.getInt("numberOfTables"))
        assertEquals(1, d.getInt("winningSets")) // at least one winning set
        assertTrue(d.getBoolean("isDoublesTournament"))
        compose.type("Neue Klasse", "U15")
        compose.clickText("Klasse hinzufügen")
        compose.waitText("Umbenennen") // the class row (the new-class field is cleared first)
        // The class row's text field is labelled with the class's current name, "U15", and "U16"
        // is typed into it.
        compose.type("U15", "U16")
        compose.clickText("Umbenennen")
        // Polls the class list until the rename is stored; the server applies it asynchronously.
        compose.waitUntil(10_000) { stub.arr("GET", "/api/tournament/classes/${stub.clubId}/$tid").optJSONObject(0)?.optString("name") == "U16" }
        compose.clickText("Löschen")
        compose.waitUntil(10_000) { stub.arr("GET", "/api/tournament/classes/${stub.clubId}/$tid").length() == 0 }
        compose.waitNoText("U16")
    }

    @Test
    fun groupsAreCreatedFilledPlayedAndTablesDistributed() {
        val stub = TournamentStub().userWithClub()
        val tid = stub.tournament("Gruppencup")
        val ids = listOf("Anna", "Ben", "Cara", "Dirk").map { stub.member(it, "Test") }
        stub.participants(tid, *ids.toIntArray())
        // Two tables are set directly on the server so that distribution has a second table to
        // use.
        stub.call("PUT", "/api/tournament/${stub.clubId}/$tid", JSONObject().put("numberOfTables", 2))
        openEditor(stub, "Gruppencup")
        compose.clickText("Gruppen")
        compose.waitText("Turniermodus")
        // The first toggle here switches the mode to groups, confirmed by the type "groups" in the
        // detail.
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        compose.type("Weiterkommende pro Gruppe", "2")
        compose.clickText("Turnier aktualisieren")
        compose.waitUntil(10_000) { stub.detail(tid).optString("type") == "groups" }
        // The value 2 typed into this field yields two groups, as "Gruppe 2" then shows.
        compose.type("Teilnehmer-Daten (JSON)", "2")
        compose.clickText("Gruppen erstellen")
        compose.waitText("Gruppe 2", substring = true)
        compose.clickText("Aufteilen")
        compose.waitText("Anna Test")
        compose.waitText("Dirk Test")
        compose.clickText("Gruppenspiele erstellen")
        // Four players in two groups of two give one match per group, so two matches in all.
        compose.waitUntil(10_000) { stub.matches(tid).length() == 2 }
        compose.clickText("Verteilen")
        compose.waitText("Tische verteilt")
        // With two tables and two matches, the second match lands on table 2.
        compose.waitText("Tisch 2", substring = true)
        compose.clickText("Schließen")
        compose.clickText("Ergebnisse")
        compose.waitText("Anna Test – Cara Test", substring = true)
        compose.clickText("Gruppen")
        // Matches are reset before groups, and the test waits until the stub holds no matches
        // before resetting the groups.
        compose.clickText("Spiele zurücksetzen")
        compose.waitUntil(10_000) { stub.matches(tid).length() == 0 }
        compose.clickText("Gruppen zurücksetzen")
        compose.waitText("Keine Gruppen vorhanden")
    }

    @Test
    fun participantsAreAddedImportedMovedAndRemoved() {
        val stub = TournamentStub().userWithClub()
        // The ISO date of today is used both for the tournament and for the training day created
        // below, so the two match.
        val date = LocalDate.now().toString()
        val tid = stub.tournament("Teilnehmercup", date)
        val anna = stub.member("Anna", "Alt")
        val ben = stub.member("Ben", "Bauer")
        val cara = stub.member("Cara", "Cole")
        // Creates class U15 so the class picker offers it later.
        stub.obj("POST", "/api/tournament/class/${stub.clubId}/$tid", JSONObject().put("name", "U15"))
        openEditor(stub, "Teilnehmercup")
        compose.clickText("Teilnehmer")
        // No training day on the tournament date yet.
        compose.clickText("Aus Training übernehmen")
        compose.waitText("Kein Trainingstag für dieses Datum gefunden.")
        // Creates a training day on the tournament date and keeps its id; Ben and Cara are then
        // added as its participants.
        val dateId = stub.obj("POST", "/api/diary/${stub.clubId}", JSONObject().put("date", date).put("trainingStart", "18:00").put("trainingEnd", "20:00")).getInt("id")
        listOf(ben, cara).forEach { stub.call("POST", "/api/participants/add", JSONObject().put("diaryDateId", dateId).put("memberId", it)) }
        compose.clickText("Mitglied hinzufügen")
        compose.clickText("Anna Alt")
        compose.waitText("Anna Alt")
        compose.clickText("Aus Training übernehmen")
        // Only the two training attendees are taken over; Anna was already added by hand.
        compose.waitText("Anwesende Trainingsteilnehmer übernommen: 2")
        compose.waitText("Cara Cole")
        compose.clickText("Keine Klasse")
        compose.clickText("U15")
        // Polls until at least one participant has a class id above zero, meaning the U15
        // assignment was stored.
        compose.waitUntil(10_000) {
            val rows = stub.arr("POST", "/api/tournament/participants", stub.ct(tid))
            (0 until rows.length()).any { rows.getJSONObject(it).optInt("classId") > 0 }
        }
        compose.clickText("Entfernen")
        // Removing one of the three participants leaves two.
        compose.waitUntil(10_000) { stub.arr("POST", "/api/tournament/participants", stub.ct(tid)).length() == 2 }
        compose.type("Vorname", "Eva")
        compose.type("Nachname", "Extern")
        compose.clickText("Extern hinzufügen")
        compose.waitText("Eva Extern")
        compose.clickText("Löschen")
        compose.waitNoText("Eva Extern")
        // After the external player is deleted, the stub's list of external participants must be
        // empty.
        assertEquals(0, stub.arr("POST", "/api/tournament/external-participants", stub.ct(tid)).length())
        check(anna > 0)
    }

    @Test
    fun resultsAreEnteredCorrectedDeletedAndTheMatchFinished() {
        val stub = TournamentStub().userWithClub()
        val tid = stub.tournament("Ergebniscup")
        stub.participants(tid, stub.member("Anna", "Alt"), stub.member("Ben", "Bauer"))
        // One group for two players, then group creation and match creation, leave exactly one
        // match, whose id is read below.
        stub.call("PUT", "/api/tournament/groups", stub.ct(tid).put("numberOfGroups", 1))
        stub.call("POST", "/api/tournament/groups", stub.ct(tid))
        stub.call("POST", "/api/tournament/matches/create", stub.ct(tid))
        val matchId = stub.matches(tid).getJSONObject(0).getInt("id")
        // Returns the stored sets of the single match as "p1:p2" strings in stored order, so edits
        // and deletions can be compared as lists.
        fun sets(): List<String> {
            val r = stub.matches(tid).getJSONObject(0).getJSONArray("tournamentResults")
            return (0 until r.length()).map { r.getJSONObject(it).let { s -> "${s.getInt("pointsPlayer1")}:${s.getInt("pointsPlayer2")}" } }
        }
        openEditor(stub, "Ergebniscup")
        compose.clickText("Ergebnisse")
        // A dash separator is accepted and normalized; the score becomes 1:0.
        compose.type("Nächster Satz (11:7)", "11-7")
        compose.clickText("Satz eintragen")
        compose.waitText("1:0", substring = true)
        // 11:10 lacks a two-point lead, so it is rejected and the score stays 1:0.
        compose.type("Nächster Satz (11:7)", "11:10")
        compose.clickText("Satz eintragen")
        compose.waitText("Ungültiges Satzergebnis")
        // 9:11 goes to player 2 (1:1), and then 11:5 makes it 2:1.
        compose.type("Nächster Satz (11:7)", "9:11")
        compose.clickText("Satz eintragen")
        compose.waitText("1:1", substring = true)
        compose.type("Nächster Satz (11:7)", "11:5")
        compose.clickText("Satz eintragen")
        compose.waitText("2:1", substring = true)
        // Correct the first set; the later sets stay as they were.
        compose.clickText("11:7")
        compose.type("Satz 1", "11:9")
        compose.clickText("Speichern")
        compose.waitUntil(10_000) { sets() == listOf("11:9", "9:11", "11:5") }
        // Delete the last set after confirming.
        compose.onAllNodes(hasText("✕") and hasClickAction())[2].performClick()
        compose.waitText("Satz löschen?")
        // The first "Löschen" node confirms the dialog.
        compose.all("Löschen").onFirst().performClick()
        compose.waitUntil(10_000) { sets() == listOf("11:9", "9:11") }
        // With 11:9 and 9:11 left, the score returns to 1:1.
        compose.waitText("1:1", substring = true)
        compose.clickText("Live an")
        // The live button's label flips to "Live aus" once live mode is on.
        compose.waitText("Live aus")
        compose.type("Tisch", "3")
        compose.clickText("Tisch speichern")
        compose.waitUntil(10_000) { stub.matches(tid).getJSONObject(0).optInt("tableNumber") == 3 }
        compose.clickText("Abschließen")
        compose.waitText("Wieder öffnen")
        // A finished match offers no button to add a set.
        compose.all("Satz eintragen").assertCountEquals(0)
        compose.clickText("Wieder öffnen")
        compose.waitText("Satz eintragen")
        // Reopening clears isFinished on the server.
        assertEquals(false, stub.matches(tid).getJSONObject(0).getBoolean("isFinished"))
        check(matchId > 0)
    }

    @Test
    fun placementsTabShowsThePendingNotice() {
        val stub = TournamentStub().userWithClub()
        stub.tournament("Platzcup")
        openEditor(stub, "Platzcup")
        compose.clickText("Platzierungen")
        compose.waitText("Platzierungen noch nicht verfügbar")
    }

    @Test
    fun doublesPairingsAreListedAddedAndDeleted() {
        val stub = TournamentStub().userWithClub()
        // The doubles flag is set on the tournament, and three participants give enough players
        // for one valid pairing plus choices.
        val tid = stub.tournament("Doppelcup", doubles = true)
        stub.participants(tid, stub.member("Anna", "Alt"), stub.member("Ben", "Bauer"), stub.member("Cara", "Cole"))
        openEditor(stub, "Doppelcup")
        compose.clickText("Doppel-Paarungen")
        compose.waitText("Keine Paarungen")
        // Occurrence 0 and occurrence 1 of "Anna Alt" are her entries in the first and second row
        // of the new pairing.
        compose.all("Anna Alt")[0].performClick()
        compose.all("Anna Alt")[1].performClick()
        // The same player twice is not a pairing.
        compose.onAllNodes(hasText("Paarung hinzufügen") and hasClickAction()).onFirst().assertIsNotEnabled()
        compose.all("Ben Bauer")[1].performClick()
        compose.clickText("Paarung hinzufügen")
        compose.waitText("Anna Alt / Ben Bauer")
        // With no classes in this tournament, pairings are read under class id 0.
        assertEquals(1, stub.arr("GET", "/api/tournament/pairings/${stub.clubId}/$tid/0").length())
        compose.clickText("Löschen")
        compose.waitText("Keine Paarungen")
        assertEquals(0, stub.arr("GET", "/api/tournament/pairings/${stub.clubId}/$tid/0").length())
    }

    @Test
    fun doublesPairingsGoUnderThePlayersClassAndARefusalStaysInTheTab() {
        val stub = TournamentStub().userWithClub()
        val tid = stub.tournament("Klassencup", doubles = true)
        // Creates both classes and keeps their ids in order, Herren first, then Damen.
        val (herren, damen) = listOf("Herren", "Damen").map { stub.obj("POST", "/api/tournament/class/${stub.clubId}/$tid", JSONObject().put("name", it)).getInt("id") }
        val (anna, ben, cara) = stub.participants(tid, stub.member("Anna", "Alt"), stub.member("Ben", "Bauer"), stub.member("Cara", "Cole"))
        // Moves Anna and Ben into Damen; Cara stays without a class.
        listOf(anna, ben).forEach { stub.call("PUT", "/api/tournament/participant/${stub.clubId}/$tid/$it/class", JSONObject().put("classId", damen)) }
        openEditor(stub, "Klassencup")
        compose.clickText("Doppel-Paarungen")
        compose.waitText("Damen")
        pickPlayer("Anna Alt", 0)
        pickPlayer("Ben Bauer", 1)
        compose.clickText("Paarung hinzufügen")
        compose.waitText("Anna Alt / Ben Bauer")
        // The pairing is stored under the Damen class id, and none under Herren.
        assertEquals(1, stub.arr("GET", "/api/tournament/pairings/${stub.clubId}/$tid/$damen").length())
        assertEquals(0, stub.arr("GET", "/api/tournament/pairings/${stub.clubId}/$tid/$herren").length())

        // Cara leaves the tournament behind the app's back: the server refuses the pairing, and the
        // tab shows why while the editor stays.
        pickPlayer("Anna Alt", 0)
        // Cara is picked while still on screen, then removed on the server before the tap, so the
        // add request names a participant who no longer exists.
        pickPlayer("Cara Cole", 1)
        stub.call("DELETE", "/api/tournament/participant", stub.ct(tid).put("participantId", cara))
        compose.clickText("Paarung hinzufügen")
        // The refusal text appears, and the earlier pairing is still listed.
        compose.waitText("Ungültige Paarung")
        compose.waitText("Anna Alt / Ben Bauer")
    }

    /** Taps a player in the first or second row of the new pairing; the rows lie below the class lists. */
    private fun pickPlayer(name: String, row: Int) {
        // Scrolls the row-th scrollable list that contains the name into view, then taps the
        // row-th node showing that name.
        compose.onAllNodes(hasScrollAction() and hasAnyChild(hasText(name)))[row].performScrollTo()
        compose.all(name)[row].performClick()
    }
}
