/*
 * Robolectric Compose tests of the Mannschaften tab on a phone-sized screen. Each test seeds a
 * fresh user, club and data over HTTP with TeamStub, opens the tab through the login UI with
 * openTeams, then clicks and types as a user would. Results are checked both on screen and in the
 * backend, read back through stub.arr and stub.obj. Android intents for the file picker and the
 * chooser are answered through Robolectric shadows, and toasts are read through ShadowToast.
 * halfOfToday picks the lineup half that the backend reads must use to see what the screen saved.
 */
package de.elronex.tt_tagebuch.teams

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.elronex.tt_tagebuch.app.MainActivity
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Mannschaften tab: team list per season, editor (base data, lineup, documents, myTischtennis, stats), planning board. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h914dp") // a phone-sized screen
class TeamsTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Taps the toolbar back icon by its content description, then waits for idle so the next
     * lookup sees the previous screen.
     */
    private fun back() {
        compose.onNodeWithContentDescription("Zurück").performClick()
        compose.waitForIdle()
    }

    /**
     * Returns the member ids of the stored lineup in backend order, so comparing with a list
     * checks the order as well as the members.
     */
    private fun lineupIds(stub: TeamStub, teamId: Int, half: String): List<Int> {
        val rows = stub.arr("GET", "/api/club-teams/$teamId/lineup?half=$half")
        return (0 until rows.length()).map { rows.getJSONObject(it).getInt("memberId") }
    }

    @Test
    fun teamListPerSeason() {
        val stub = TeamStub()
        // The label is the text the season selector shows after "Saison: ".
        val (current, label) = stub.currentSeason()
        val seasons = stub.arr("GET", "/api/seasons")
        // Takes the first season that is not the current one; first throws if the backend lists no
        // other season.
        val previous = (0 until seasons.length()).map { seasons.getJSONObject(it) }.first { it.getInt("id") != current }
        stub.team("Herren I", current)
        stub.team("Herren II", current)
        // This team belongs to the other season, so it must stay hidden until that season is
        // picked.
        stub.team("Alte Herren", previous.getInt("id"))

        compose.openTeams(stub)
        compose.waitText("Herren I")
        compose.waitText("Herren II")
        compose.waitNoText("Alte Herren")
        compose.clickText("Saison: $label")
        compose.clickText(previous.getString("season"))
        compose.waitText("Alte Herren")
        // After switching, the current season's teams disappear.
        compose.waitNoText("Herren II")
    }

    @Test
    fun createTeamQuickAndThroughEditor() {
        val stub = TeamStub()
        compose.openTeams(stub)
        // Quick adding creates teams named with a running number without opening the editor.
        compose.clickText("Mannschaft hinzufügen")
        compose.waitText("Mannschaft 1")
        compose.clickText("Mannschaft hinzufügen")
        compose.waitText("Mannschaft 2")

        // This button opens the empty editor instead of creating a team at once.
        compose.clickText("Neue Mannschaft")
        compose.clickText("Speichern")
        // Saving with an empty name only shows the error; the final count of 3 confirms nothing
        // was created here.
        compose.waitText("Der Name der Mannschaft fehlt.")
        compose.type("Mannschaft", "Jugend 1")
        compose.clickText("Speichern")
        // After a successful save the editor stays open and offers its lineup section.
        compose.waitText("Meldung")
        back()
        compose.waitText("Jugend 1")
        // Three teams: the two quick ones plus the one from the editor.
        assertEquals(3, stub.arr("GET", "/api/club-teams/club/${stub.clubId}").length())
    }

    @Test
    fun editTeamBaseData() {
        val stub = TeamStub()
        val (season, _) = stub.currentSeason()
        // The league is created in the team's season so that the league picker offers it.
        stub.league("Bezirksliga", season)
        val team = stub.team("Herren I", season)

        compose.openTeams(stub)
        compose.clickText("Bearbeiten")
        compose.type("Mannschaft", "Damen II")
        // Each selector shows its current value ("Liga: Keine Liga", "Geschlecht: Offen", "AK:
        // Erwachsene") and opens its options on tap.
        compose.clickText("Liga: Keine Liga")
        compose.clickText("Bezirksliga")
        compose.clickText("Geschlecht: Offen")
        compose.clickText("Damen/Mädchen")
        compose.clickText("AK: Erwachsene")
        compose.clickText("J15")
        compose.type("Geplante Spielklasse", "Landesliga")
        compose.clickText("Speichern")
        // Leaving the editor before the save has returned (button enabled again) would cancel it.
        compose.waitUntil(10_000) {
            stub.obj("GET", "/api/club-teams/$team").getString("name") == "Damen II" &&
                compose.onAllNodes(hasText("Speichern") and isEnabled()).fetchSemanticsNodes().isNotEmpty()
        }
        back()
        compose.waitText("Damen II")
        compose.waitText("Bezirksliga")
        compose.waitText("Geplant: Landesliga")
        // The list row joins gender and age group with a middle dot.
        compose.waitText("Geschlecht: Damen/Mädchen · AK: J15")
    }

    @Test
    fun deleteTeamAfterConfirm() {
        val stub = TeamStub()
        val (season, _) = stub.currentSeason()
        stub.team("Herren I", season)
        stub.team("Herren II", season)

        compose.openTeams(stub)
        compose.waitText("Herren II")
        // clickText taps the first clickable Löschen, which belongs to the first row, Herren I.
        compose.clickText("Löschen")
        compose.waitText("Mannschaft löschen?")
        // The dialog's button has the same text as the row buttons, so it is found through its
        // dialog ancestor.
        compose.onNode(hasText("Löschen") and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        compose.waitNoText("Herren I")
        compose.waitText("Herren II")
        // Only the second team remains at the backend.
        assertEquals(1, stub.arr("GET", "/api/club-teams/club/${stub.clubId}").length())
    }

    @Test
    fun lineupKeepsOrderAndRejectsQttrGap() {
        val stub = TeamStub()
        val (season, _) = stub.currentSeason()
        val team = stub.team("Herren I", season)
        // Ratings are 1650, 1600 and 1500, so the available list is sorted in that order.
        stub.member("Anna", "Alpha", 1650)
        val berta = stub.member("Berta", "Beta", 1600)
        val carl = stub.member("Carl", "Gamma", 1500)

        compose.openTeams(stub)
        compose.clickText("Bearbeiten")
        compose.clickText("Meldung")
        // The last row with its "OK" check means the list of available players has loaded.
        compose.waitText("Carl Gamma · 1500 · OK")
        // Available players are sorted by QTTR: Anna, Berta, Carl. Carl first, then Berta.
        compose.onAllNodes(hasText("+") and hasClickAction())[2].performClick()
        compose.onAllNodes(hasText("+") and hasClickAction())[1].performClick()
        compose.clickText("Meldung speichern")
        // 1600 behind 1500 is a gap of 100, above the limit of 30, so saving is refused.
        compose.waitText("QTTR-Abstand >30: Berta Beta steht hinter Carl Gamma", substring = true)
        // The refused save stored nothing.
        assertEquals(emptyList<Int>(), lineupIds(stub, team, halfOfToday()))

        // The second up arrow moves the 1600 member above the 1500 one, which clears the gap.
        compose.onAllNodes(hasText("↑") and hasClickAction())[1].performClick()
        compose.clickText("Meldung speichern")
        compose.waitText("Meldung gespeichert.")
        assertEquals(listOf(berta, carl), lineupIds(stub, team, halfOfToday()))
    }

    @Test
    fun teamDocumentsUploadParseAndShare() {
        val stub = TeamStub()
        val (season, _) = stub.currentSeason()
        val league = stub.league("Kreisliga", season)
        stub.team("Herren I", season, league)
        val file = File(compose.activity.cacheDir, "codes.txt").apply {
            // The second and third lines contain no date or time, so only the first and third
            // lines should count as matches.
            writeText("12.10.2026 19:30 Herren I - TSV B ABC123 1234 5678\nKopfzeile\n19.10.2026 20:00 TSV C - Herren I XYZ999\n")
        }

        compose.openTeams(stub)
        compose.clickText("Bearbeiten")
        compose.clickText("Dokumente")
        compose.waitText("Noch kein Dokument hochgeladen.")
        compose.clickText("Code-Liste hochladen")
        // The picker is started for a result; the shadow answers it with RESULT_OK and the file's
        // URI, as if a user had picked it.
        compose.runOnUiThread {
            val shadow = shadowOf(compose.activity)
            val request = shadow.nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
            shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        compose.waitText("codes.txt")
        compose.clickText("Verarbeiten")
        // Both matches are new because the league had none before.
        compose.waitText("Spiele gefunden: 2, neu: 2, aktualisiert: 0", substring = true)
        val matches = stub.arr("GET", "/api/matches/leagues/${stub.clubId}/matches/$league?scope=all")
        // The two parsed matches are stored at the backend, not only counted on screen.
        assertEquals(2, matches.length())

        compose.clickText("Öffnen")
        // The picker's GET_CONTENT intent stands first in the list of started activities.
        val app = shadowOf(compose.activity.application)
        // generateSequence pulls started activities until none is left, and any stops at the first
        // chooser.
        compose.waitUntil(5_000) { generateSequence { app.nextStartedActivity }.any { it.action == Intent.ACTION_CHOOSER } }
    }

    @Test
    fun myTischtennisLinkAndFetchJob() {
        val stub = TeamStub()
        val (season, _) = stub.currentSeason()
        stub.team("Herren I", season)

        compose.openTeams(stub)
        compose.clickText("Bearbeiten")
        compose.clickText("myTischtennis")
        // A URL that does not have the expected shape is rejected when checked.
        compose.type("Team-URL (myTischtennis)", "https://example.org/keine-liga")
        compose.clickText("URL prüfen")
        compose.waitText("Keine gültige myTischtennis-URL.")
        compose.clickText("Daten abrufen")
        // Fetching is a polled job with delays, so the looper's clock must advance for its result
        // to appear.
        compose.waitTextAdvancing("Die Mannschaft ist nicht mit myTischtennis verknüpft.")

        // A well-formed team URL whose path carries the league, group and team number 999.
        compose.type(
            "Team-URL (myTischtennis)",
            "https://www.mytischtennis.de/click-tt/WTTV/25--26/ligen/Bezirksliga-3/gruppe/4711/mannschaft/999/Herren-I/spielerbilanzen",
        )
        compose.clickText("URL prüfen")
        compose.waitText("URL geparst.")
        compose.clickText("Team verknüpfen")
        compose.waitText("Team verknüpft.")
        compose.clickText("Daten abrufen")
        compose.waitTextAdvancing("Daten abgerufen.")
        back()
        // After the fetch, the list row shows the team number and the league name from the linked
        // URL.
        compose.waitText("myTischtennis: 999")
        compose.waitText("Bezirksliga 3")
    }

    @Test
    fun playerStatisticsOfTheLeague() {
        val stub = TeamStub()
        val (season, _) = stub.currentSeason()
        val anna = stub.member("Anna", "Schmidt", 1500)
        val bernd = stub.member("Bernd", "Weber", 1400)
        // The league comes with two matches, one at home and one away.
        val league = stub.league(
            "Kreisliga", season,
            JSONArray()
                .put(JSONObject().put("date", "2026-10-01").put("time", "19:30").put("homeTeamName", "Herren I").put("guestTeamName", "TSV B").put("home", true))
                .put(JSONObject().put("date", "2026-10-08").put("time", "19:30").put("homeTeamName", "TSV C").put("guestTeamName", "Herren I").put("guest", true)),
        )
        stub.team("Herren I", season, league)
        val matches = stub.arr("GET", "/api/matches/leagues/${stub.clubId}/matches/$league?scope=all")
        val ids = (0 until matches.length()).map { matches.getJSONObject(it).getInt("id") }
        // The first match has two players and the second only one, which gives the expected 2 and
        // 1 games.
        stub.call("PATCH", "/api/matches/${ids[0]}/players", JSONObject().put("clubId", stub.clubId).put("playersPlayed", JSONArray().put(anna).put(bernd)))
        stub.call("PATCH", "/api/matches/${ids[1]}/players", JSONObject().put("clubId", stub.clubId).put("playersPlayed", JSONArray().put(anna)))

        compose.openTeams(stub)
        compose.clickText("Bearbeiten")
        compose.clickText("Spielerstatistik")
        compose.waitText("Anna Schmidt")
        compose.waitText("2 Spiele")
        compose.waitText("Bernd Weber")
        // The count is shown with the same word even for a single game.
        compose.waitText("1 Spiele")
    }

    @Test
    fun planningBoardInterestAssignChecksAndConflict() {
        val stub = TeamStub()
        val (season, _) = stub.currentSeason()
        val team = stub.team("Herren I", season)
        val anna = stub.member("Anna", "Alpha", 1500)
        val berta = stub.member("Berta", "Beta", 1600)
        // Born 2014 and female, this member falls into a youth class and cannot join an adult
        // team.
        val clara = stub.member("Clara", "Gamma", 1200, birthDate = "2014-03-01", gender = "female")
        // Computed once, so the interest posts and the later lineup reads use the same half.
        val half = halfOfToday()
        // Only two members are marked as interested over HTTP; the third is marked through the UI
        // below.
        listOf(berta, clara).forEach {
            stub.call(
                "POST", "/api/clubmembers/play-interest/${stub.clubId}",
                JSONObject().put("memberId", it).put("seasonId", season).put("lineupHalf", half).put("interested", true),
            )
        }

        compose.openTeams(stub)
        compose.clickText("Planung")
        compose.waitText("Nicht zugeordnet (2)")
        // Mark Anna as interested: she joins the unassigned members.
        compose.clickText("Mitglied wählen")
        compose.clickText("Anna Alpha")
        compose.clickText("Interesse speichern")
        compose.waitText("Nicht zugeordnet (3)")

        // Clara (J13) does not fit the adult team: the team is not offered.
        compose.onAllNodes(hasText("Zu Mannschaft …") and hasClickAction())[2].performClick()
        // The team is listed in the popup but disabled, rather than left out.
        compose.onNode(hasText("Herren I") and hasAnyAncestor(androidx.compose.ui.test.isPopup())).assertIsNotEnabled()
        // Closes the popup menu before the next row is used.
        androidx.test.espresso.Espresso.pressBack()
        compose.waitForIdle()
        compose.onAllNodes(hasText("Zu Mannschaft …") and hasClickAction())[0].performClick()
        compose.onNode(hasText("Herren I") and hasClickAction() and hasAnyAncestor(androidx.compose.ui.test.isPopup())).performClick()
        compose.waitText("1. Anna Alpha")
        // Assigning saves right away with no separate save step, so the backend is polled until
        // the lineup holds that member.
        compose.waitUntil(5_000) { lineupIds(stub, team, half) == listOf(anna) }

        // Berta (1600) behind Anna (1500) breaks the QTTR-gap rule: nothing is saved.
        compose.clickText("Zu Mannschaft …")
        compose.onNode(hasText("Herren I") and hasClickAction() and hasAnyAncestor(androidx.compose.ui.test.isPopup())).performClick()
        compose.waitForIdle()
        // 1600 below 1500 is a gap of 100, so the board shows a toast and keeps the lineup
        // unchanged.
        assertEquals("QTTR-Abstand >30: Berta Beta über Anna Alpha", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(anna), lineupIds(stub, team, half))

        // Making the team a J19 team: Anna no longer fits; confirming drops her and saves.
        compose.clickText("AK: adult")
        compose.clickText("J19")
        compose.waitText("Mitglieder passen nicht mehr")
        compose.clickText("Übernehmen")
        // Confirming removes the member who no longer fits and saves the empty lineup at the
        // backend.
        compose.waitUntil(5_000) { lineupIds(stub, team, half).isEmpty() }
        compose.waitNoText("1. Anna Alpha")
        // The new age group is stored on the team as well.
        assertTrue(stub.obj("GET", "/api/club-teams/$team").getString("teamAgeGroup") == "J19")
    }

    /**
     * July or later counts as the first half, January to June as the second.
     */
    private fun halfOfToday(): String =
        if (java.time.LocalDate.now().monthValue >= 7) "first_half" else "second_half"
}
