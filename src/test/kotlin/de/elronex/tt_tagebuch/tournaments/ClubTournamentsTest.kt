/*
 * Robolectric Compose tests of the Turniere tab for club tournaments. TournamentStub seeds a user
 * with a club, members, tournaments and mini championships over HTTP, and openTournaments logs in
 * through the UI. The tests check the list filters, search and its "x von y" counter. They also
 * create standard and mini tournaments, each of which ends in the editor's Konfiguration screen.
 * Finally they check the statistics dialog, whose ranking is computed from one finished match and
 * depends on gender, period and age-band filters and on how a failing request is handled.
 */
package de.elronex.tt_tagebuch.tournaments

import android.app.DatePickerDialog
import android.content.DialogInterface
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.elronex.tt_tagebuch.app.MainActivity
import java.time.LocalDate
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog

/** Club tournaments from the Turniere tab: browse, create standard and mini, statistics. */
@RunWith(AndroidJUnit4::class)
class ClubTournamentsTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun browseFiltersSearchesAndCounts() {
        // Seeds three tournaments only for the club, one open to external players, and one mini
        // championship.
        val stub = TournamentStub().userWithClub()
        stub.tournament("Club Cup", "2025-03-01")
        stub.tournament("Herbstturnier", "2025-09-01")
        stub.tournament("Weihnachtsturnier", "2025-12-20")
        stub.tournament("Open Cup", "2025-05-01", allowsExternal = true)
        stub.mini("Halle Nord", 2025)
        compose.openTournaments(stub)
        // The default view counts only the three club-only tournaments.
        compose.waitText("3 von 3")
        // Leading and trailing spaces and upper case still match only "Club Cup", leaving one of
        // three.
        compose.type("Turniere durchsuchen", " CUP ")
        compose.waitText("1 von 3")
        compose.all("Herbstturnier").assertCountEquals(0)
        compose.type("Turniere durchsuchen", "xyz")
        compose.waitText("Keine passenden Turniere")
        // The search is cleared first so the open filter is not narrowed by "xyz".
        compose.type("Turniere durchsuchen", "")
        compose.clickText("Offene Turniere", substring = true)
        compose.waitText("Open Cup")
        // The open filter has a total of its own, here just the one open tournament.
        compose.waitText("1 von 1")
        compose.clickText("\uD83C\uDFC5 Mini")
        compose.waitText("Minimeisterschaft 2025 Halle Nord")
    }

    @Test
    fun createStandardTournamentOpensTheEditor() {
        val stub = TournamentStub().userWithClub()
        compose.openTournaments(stub)
        compose.clickText("Vereins-Turniere")
        compose.type("Turniername", "Vereinsmeisterschaft")
        compose.clickText("Erstellen")
        // Creating without a date only shows this error.
        compose.waitText("Bitte Datum eingeben")
        compose.clickText("Datum", substring = true)
        compose.runOnUiThread {
            (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        compose.clickText("Erstellen")
        // A successful create opens the tournament editor.
        compose.waitText("Konfiguration")
        compose.waitText("Vereinsmeisterschaft")
        compose.onNodeWithContentDescription("Zurück").performClick()
        compose.waitText("1 von 1")
        compose.waitText("Vereinsmeisterschaft")
        val list = stub.arr("GET", "/api/tournament/${stub.clubId}")
        // The stored date is today's ISO date, which is the picker's preset.
        assertEquals(LocalDate.now().toString(), list.getJSONObject(0).getString("date"))
    }

    @Test
    fun createMiniChampionshipChecksTheYear() {
        val stub = TournamentStub().userWithClub()
        compose.openTournaments(stub)
        compose.clickText("Mini")
        compose.type("Ort", "Halle Nord")
        compose.type("Jahr", "1999")
        compose.clickText("Erstellen")
        // 1999 is refused with this error, while 2025 below is accepted.
        compose.waitText("Jahr ungültig")
        compose.type("Jahr", "2025")
        compose.clickText("Erstellen")
        compose.waitText("Konfiguration")
        // The title combines a fixed word, the year and the place.
        compose.waitText("Minimeisterschaft 2025 Halle Nord")
        compose.onNodeWithContentDescription("Zurück").performClick()
        compose.clickText("\uD83C\uDFC5 Mini")
        compose.waitText("Minimeisterschaft 2025 Halle Nord")
    }

    @Test
    fun statisticsDialogRanksFromStoredResults() {
        val stub = TournamentStub().userWithClub()
        // One girl born 2012 and one adult man, so the gender filter below can drop one of them.
        val anna = stub.member("Anna", "Alt", "2012-05-01", "female")
        val ben = stub.member("Ben", "Bauer", "1990-01-01", "male")
        val tid = stub.tournament("Stats Cup")
        val (pa, pb) = stub.participants(tid, anna, ben)
        // With a single group, creating the matches yields one match between the two participants.
        stub.call("PUT", "/api/tournament/groups", stub.ct(tid).put("numberOfGroups", 1))
        stub.call("POST", "/api/tournament/groups", stub.ct(tid))
        stub.call("POST", "/api/tournament/matches/create", stub.ct(tid))
        val match = stub.matches(tid).getJSONObject(0)
        // Which participant plays as player 1 is not fixed, so the side is checked before entering
        // scores.
        val annaFirst = match.getInt("player1Id") == pa
        listOf("11:5", "11:6", "11:7").forEachIndexed { i, r ->
            val res = if (annaFirst) r else r.split(":").reversed().joinToString(":")
            stub.call("POST", "/api/tournament/match/result", stub.ct(tid).put("matchId", match.getInt("id")).put("set", i + 1).put("result", res))
        }
        // The match is finished so that its result counts in the statistics.
        stub.call("POST", "/api/tournament/match/finish", stub.ct(tid).put("matchId", match.getInt("id")))
        check(pb != pa)
        compose.openTournaments(stub)
        compose.clickText("Stats")
        compose.waitText("1 Turniere im Zeitraum.")
        compose.waitText("1. Anna Alt")
        compose.waitText("100", substring = true)
        // Girls/women only: Ben drops out.
        compose.clickText("Mädchen/Frauen", substring = true)
        compose.waitNoText("Ben Bauer", substring = true)
        compose.waitText("1. Anna Alt")
        // The selected period is marked with a check mark in front of its label.
        compose.clickText("Letzte 3 Monate")
        compose.waitText("✓ Letzte 3 Monate")
        compose.waitText("1 Turniere im Zeitraum.")
        // No age band selected: empty rankings.
        compose.clickText("Keine")
        // With no age band chosen, two nodes read "Keine Daten".
        compose.waitUntil(10_000) { compose.all("Keine Daten").fetchSemanticsNodes().size == 2 }
        // A failed filtered request shows its error, and nothing reloads by itself.
        stub.call("POST", "/__stub/stats-filter-failing", JSONObject().put("clubId", stub.clubId))
        // "Alle" still loads, so only the filtered request fails.
        compose.clickText("Alle")
        compose.waitText("1. Anna Alt")
        compose.clickText("Mädchen/Frauen", substring = true)
        compose.waitText("Dienst nicht erreichbar")
        // Gives the screen about two seconds to retry on its own before the stub's count is read.
        repeat(20) { compose.waitForIdle(); Thread.sleep(100) }
        // Exactly one refused request means the error did not trigger a reload.
        assertEquals(1, stub.obj("GET", "/__stub/stats-filter-failing/${stub.clubId}").getInt("refused"))
    }
}
