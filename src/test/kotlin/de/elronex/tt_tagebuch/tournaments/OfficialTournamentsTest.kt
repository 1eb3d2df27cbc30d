/*
 * Runs Compose UI tests on MainActivity for the official tournaments workspace and for a member's
 * own participations, with Robolectric shadows standing in for the file picker. Each test builds a
 * fresh TournamentStub, seeds it with a user, club, members, uploaded tender texts and
 * participation rows, and then opens the screen. The test then taps German labels and waits for
 * texts. Where the UI alone cannot prove the outcome, it reads the stub's REST paths back to check
 * the server-side state. The shared tender text supplies one tournament with a girls' U14
 * competition and a men's competition, so eligibility, status counters and registration can be
 * exercised.
 */
package de.elronex.tt_tagebuch.tournaments

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.elronex.tt_tagebuch.app.MainActivity
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows

/** The official tournaments workspace ("Amtlicher Arbeitsbereich öffnen") and own participations. */
@RunWith(AndroidJUnit4::class)
class OfficialTournamentsTest {
    /**
     * Launches MainActivity for each test. The same rule gives both the semantics finders and the
     * activity that the file-picker test shadows.
     */
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Tender text made of "Termin", "Ort" and "Wettbewerb" lines; the first competition line
     * carries empty semicolon-separated fields and a start date-time. The tests expect it to
     * become a tournament on 12.10.2025 with two competitions, "Mädchen U14" and "Herren".
     */
    private val tender = "Termin: 12.10.2025\nOrt: Halle Nord\nWettbewerb: Mädchen U14; ; ; 12.10.2025 10:00\nWettbewerb: Herren"

    /**
     * Precondition: the stub already has its user and club. Waiting for the "Amtliche Turniere"
     * heading makes sure the workspace has loaded before the caller taps anything.
     */
    private fun openWorkspace(stub: TournamentStub) {
        compose.openTournaments(stub)
        compose.clickText("Amtlicher Arbeitsbereich öffnen")
        compose.waitText("Amtliche Turniere")
    }

    /**
     * Reads the tournament detail straight from the stub and turns its "participation" JSON array
     * into a list of objects. Assertions therefore check what the server stored, not what the
     * screen shows.
     */
    private fun participationRows(stub: TournamentStub, otid: Int) =
        stub.obj("GET", "/api/official-tournaments/${stub.clubId}/$otid").getJSONArray("participation").let { a ->
            (0 until a.length()).map { a.getJSONObject(it) }
        }

    @Test
    fun importATenderPdfSelectsTheNewTournament() {
        val stub = TournamentStub().userWithClub()
        openWorkspace(stub)
        // The empty-list text proves the workspace starts without tournaments, so the imported one
        // is the entry at index 0 checked at the end.
        compose.waitText("Keine Turniere gefunden.")
        compose.clickText("PDF auswählen")
        val activity = compose.activity
        val shadow = Shadows.shadowOf(activity)
        // Tapping "PDF auswählen" started an activity for a result. Robolectric records it, and
        // the test answers that intent itself instead of going through a real picker.
        val started = shadow.nextStartedActivityForResult
        // Writes a file that wraps the tender text in a PDF header and end marker. The final
        // assertion expects its name without ".pdf" to become the tournament title.
        val file = File(activity.cacheDir, "Bezirksrangliste.pdf").apply { writeText("%PDF-1.4\n$tender\n%%EOF\n") }
        // The result is delivered to the activity on the UI thread, with a file URI pointing at
        // the cached file.
        compose.runOnUiThread { shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file))) }
        compose.waitText("Bezirksrangliste.pdf")
        compose.clickText("Hochladen")
        compose.waitText("Turnier importiert.")
        compose.clickText("OK")
        // Each competition shows three counters, all zero because no participation exists yet.
        compose.waitText("12.10.2025 · Aktiv")
        compose.waitText("Mädchen U14: 0 / 0 / 0")
        compose.waitText("Herren: 0 / 0 / 0")
        val list = stub.arr("GET", "/api/official-tournaments/${stub.clubId}")
        assertEquals("Bezirksrangliste", list.getJSONObject(0).getString("title"))
    }

    @Test
    fun listSearchRenameAndDelete() {
        val stub = TournamentStub().userWithClub()
        // Seeds both tournaments directly in the stub; only the Kreismeisterschaft id is kept, for
        // the later title check.
        stub.uploadOfficial("Bezirksrangliste.pdf", tender)
        val kreis = stub.uploadOfficial("Kreismeisterschaft.pdf", "Termin: 01.02.2026\nWettbewerb: Herren")
        openWorkspace(stub)
        compose.waitText("Bezirksrangliste")
        // The lowercase query "kreis" must still match "Kreismeisterschaft", and the other
        // tournament must disappear from the list.
        compose.type("Turnier suchen (Titel oder Datum)", "kreis")
        compose.waitNoText("Bezirksrangliste")
        compose.clickText("Kreismeisterschaft")
        compose.waitText("01.02.2026 · Aktiv")
        // The second tender has no deadline line, so the detail shows the deadline as unknown.
        compose.waitText("Meldeschluss unbekannt")
        compose.clickText("Umbenennen")
        compose.type("Neuer Titel", "Kreismeisterschaft 2026")
        compose.clickText("Speichern")
        compose.waitText("Kreismeisterschaft 2026")
        assertEquals("Kreismeisterschaft 2026", stub.obj("GET", "/api/official-tournaments/${stub.clubId}/$kreis").getString("title"))
        compose.clickText("Löschen")
        compose.waitText("Gelöscht.")
        compose.clickText("OK")
        compose.waitText("Keine Turniere gefunden.")
        // The list reads "Keine Turniere gefunden." only because the "kreis" search is still
        // active. The stub still holds Bezirksrangliste, hence a length of 1.
        assertEquals(1, stub.arr("GET", "/api/official-tournaments/${stub.clubId}").length())
    }

    @Test
    fun memberParticipationFollowsEligibilityAndStatus() {
        val stub = TournamentStub().userWithClub()
        // Anna, born 2012-05-01 and female, is 13 on 12.10.2025, so she can enter the girls' U14.
        // Ben, born 1990 and male, fits only "Herren".
        val anna = stub.member("Anna", "Alt", "2012-05-01", "female")
        stub.member("Ben", "Bauer", "1990-01-01", "male")
        val otid = stub.uploadOfficial("Rangliste.pdf", tender)
        openWorkspace(stub)
        compose.clickText("Rangliste")
        compose.waitText("Herren: 0 / 0 / 0")
        compose.clickInRow("Wettbewerbe")
        compose.waitText("Mädchen U14, Herren")
        compose.waitText("Herren") // Ben: not eligible for the girls' competition
        compose.clickText("Möchte teilnehmen")
        // Two rows are ready: Anna in both competitions. Ben gets none, as the assertions at the
        // end confirm.
        compose.waitText("2 zur Anmeldung bereit")
        compose.waitText("Anna Alt: Möchte teilnehmen")
        compose.clickInRow("Teilnehmer")
        compose.waitText("Herren: Möchte teilnehmen")
        compose.clickInRow("Anmelden")
        compose.waitText("Herren: Angemeldet")
        // Only the registered row waits for a result, so one result is open.
        compose.waitText("1 Ergebnisse offen")
        compose.clickInRow("Alle teilgenommen")
        // "Alle teilgenommen" marks both of Anna's rows as participated, so two entries are
        // updated.
        compose.waitText("2 Einträge aktualisiert.")
        compose.clickText("OK")
        compose.clickInRow("Ergebnisse")
        compose.clickText("Platzierung eintragen")
        compose.type("Platzierung", "3")
        compose.clickText("Speichern")
        compose.waitText("Herren: Pl. 3")
        val rows = participationRows(stub, otid)
        assertEquals(2, rows.size)
        assertTrue(rows.all { it.getInt("memberId") == anna && it.getBoolean("participated") })
        // optString gives an empty string for a missing key and the text "null" for a JSON null.
        // Filtering out both leaves exactly one placement, "3".
        assertEquals(listOf("3"), rows.mapNotNull { it.optString("placement").takeIf { p -> p.isNotEmpty() && p != "null" } })
    }

    @Test
    fun autoRegisterRegistersAllWantsRows() {
        val stub = TournamentStub().userWithClub()
        val anna = stub.member("Anna", "Alt", "2012-05-01", "female")
        val ben = stub.member("Ben", "Bauer", "1990-01-01", "male")
        val otid = stub.uploadOfficial("Rangliste.pdf", tender)
        // Competitions come back in tender order, girls first, so the destructuring pairs each id
        // with the right competition.
        val (girls, men) = stub.officialCompetitions(otid)
        // Rows are created without the registered flag; "2 zur Anmeldung bereit" below confirms
        // both count as wanting to take part.
        stub.participation(otid, girls, anna)
        stub.participation(otid, men, ben)
        openWorkspace(stub)
        compose.clickText("Rangliste")
        compose.waitText("2 zur Anmeldung bereit")
        compose.clickText("Automatisch anmelden")
        compose.waitText("Automatische Anmeldung abgeschlossen.")
        compose.clickText("OK")
        // Both rows are now registered, so both wait for results.
        compose.waitText("2 Ergebnisse offen")
        assertTrue(participationRows(stub, otid).all { it.getBoolean("registered") })
        // Nothing left to register.
        compose.onAllNodes(hasText("Automatisch anmelden") and hasClickAction()).onFirst().assertIsNotEnabled()
    }

    @Test
    fun clubHistoryFollowsTheChosenRange() {
        val stub = TournamentStub().userWithClub()
        val anna = stub.member("Anna", "Alt")
        val ben = stub.member("Ben", "Bauer")
        val fmt = DateTimeFormatter.ofPattern("d.M.yyyy")
        // Dates are relative to today so the ranges hold on any run. One month back falls inside
        // three months; five months back falls only inside the default twelve. The d.M.yyyy
        // pattern writes days and months without leading zeros.
        val recent = stub.uploadOfficial("Frühjahr.pdf", "Termin: ${LocalDate.now().minusMonths(1).format(fmt)}\nWettbewerb: Damen")
        val older = stub.uploadOfficial("Herbst.pdf", "Termin: ${LocalDate.now().minusMonths(5).format(fmt)}\nWettbewerb: Herren")
        stub.participation(recent, stub.officialCompetitions(recent)[0], anna, registered = true, participated = true)
        stub.participation(older, stub.officialCompetitions(older)[0], ben, registered = true, participated = true)
        openWorkspace(stub)
        compose.waitText("Frühjahr")
        compose.clickInRow("Historie")
        // The history opens with the 12-month range, which covers both entries.
        compose.waitText("2 Einträge von 2 Mitgliedern im Zeitraum 12m")
        compose.waitText("Ben Bauer", substring = true)
        compose.clickInRow("3 Monate")
        // Switching to three months drops Ben's five-month-old entry and keeps Anna's.
        compose.waitText("1 Einträge von 1 Mitgliedern im Zeitraum 3m")
        compose.waitNoText("Ben Bauer", substring = true)
        compose.waitText("Anna Alt · Frühjahr · Damen", substring = true)
    }

    @Test
    fun ownParticipationsDropdownOpensTheWorkspace() {
        val stub = TournamentStub().userWithClub()
        val anna = stub.member("Anna", "Alt")
        val ben = stub.member("Ben", "Bauer")
        // Set up before the club opens: the club's socket events of the setup would reload the screen (and hide
        // its buttons for a moment) while the test taps.
        val otid = stub.uploadOfficial("Rangliste.pdf", tender)
        val (girls, men) = stub.officialCompetitions(otid)
        stub.participation(otid, girls, anna, registered = true, participated = true)
        stub.participation(otid, men, ben, registered = true, participated = true)
        compose.openTournaments(stub)
        compose.clickText("Eigene Partie eintragen")
        // Waits up to 10 s until exactly two nodes read "Rangliste", so the tap below happens
        // after that content has rendered.
        compose.waitUntil(10_000) { compose.all("Rangliste").fetchSemanticsNodes().size == 2 }
        compose.clickText("Rangliste")
        compose.waitText("Amtliche Turniere")
    }
}
