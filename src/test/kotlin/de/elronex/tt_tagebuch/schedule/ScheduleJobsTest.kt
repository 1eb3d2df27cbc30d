/*
 * Runs each schedule job through MainActivity against league data seeded through a stub endpoint.
 * Unlike the friendly tests, each test first logs in and opens a fresh club with scheduleClub. It
 * then seeds matches over HTTP with bezirksliga and similar calls, opens the "Terminplan" tab, and
 * checks the rows by their visible texts. The refresh test also changes a result on the server
 * after the screen has loaded. The match details test reads the system clipboard and the
 * Robolectric toast shadow to check copying.
 */
package de.elronex.tt_tagebuch.schedule

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.elronex.tt_tagebuch.ShellTestSupport.openTab
import de.elronex.tt_tagebuch.app.MainActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

/** One test per schedule job (league schedule, scope, table, club/adult plan, details, refresh), through MainActivity. */
@RunWith(AndroidJUnit4::class)
class ScheduleJobsTest {
    /**
     * MainActivity is launched fresh for each test, and compose is the receiver for the shared
     * helper extensions.
     */
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /** Club with team "Herren I" in "Bezirksliga": two own matches and one of two other teams. */
    private fun bezirksliga(c: ScheduleClub): Int {
        // The first match is the club's completed 9:3 home game with code, pins and venue; the
        // second has no club side; the third is the club's away game.
        val league = c.league(
            "Bezirksliga",
            match("2026-09-12", "18:00", c.name, "TSV Nord", own = "home")
                .put("code", "ABC123").put("homePin", "1111").put("guestPin", "2222")
                .put("homeMatchPoints", 9).put("guestMatchPoints", 3).put("isCompleted", true)
                .put("location", JSONObject().put("name", "Sporthalle Mitte").put("address", "Hauptstr. 1").put("zip", "12345").put("city", "Musterstadt")),
            match("2026-09-19", "19:30", "SV Ost", "TSV Nord"),
            match("2026-09-26", "10:00", "SV Ost", c.name, own = "guest"),
        )
        // Linking the team to the league produces the picker label "Herren I (Bezirksliga)".
        c.team("Herren I", league)
        return league
    }

    private fun openSchedule() {
        compose.openTab("Terminplan")
    }

    @Test
    fun teamScheduleShowsOwnMatchesAndSwitchesTeams() {
        val c = compose.scheduleClub()
        bezirksliga(c)
        // A second team in its own league gives the team picker something to switch to.
        c.team("Herren II", c.league("Kreisliga", match("2026-10-03", "15:00", "${c.name} II", "DJK West", own = "home")))
        openSchedule()
        compose.waitText("Herren I (Bezirksliga)")
        compose.waitText("${c.name} : TSV Nord")
        compose.waitText("12.09.2026")
        compose.waitText("18:00")
        compose.waitText("9:3")
        compose.waitText("SV Ost : ${c.name}")
        // The team view shows only matches with the club's side set, not SV Ost : TSV Nord.
        assertFalse(compose.shown("SV Ost : TSV Nord"))

        compose.tap("Herren I (Bezirksliga)")
        // The team picker opens a popup, and choosing the other team replaces the match list.
        compose.tap("Herren II (Kreisliga)", inPopup = true)
        compose.waitText("${c.name} II : DJK West")
        compose.waitGone(hasText("${c.name} : TSV Nord"))
    }

    @Test
    fun matchScopeOwnAllAndOtherTeam() {
        val c = compose.scheduleClub()
        bezirksliga(c)
        openSchedule()
        compose.waitText("${c.name} : TSV Nord")
        // "Alle" adds the league match the club does not play in.
        compose.tap("Alle", inList = true)
        compose.waitText("SV Ost : TSV Nord")
        // "Andere" starts with the first team name of the league (sorted): SV Ost.
        compose.tap("Andere", inList = true)
        compose.waitGone(hasText("${c.name} : TSV Nord"))
        compose.waitText("SV Ost : ${c.name}")
        // The other-team picker, labelled with its current team, is switched to TSV Nord; this
        // shows the club's game against it and hides the game against SV Ost.
        compose.tap("SV Ost", inList = true)
        compose.tap("TSV Nord", inPopup = true)
        compose.waitText("${c.name} : TSV Nord")
        compose.waitGone(hasText("SV Ost : ${c.name}"))
        // Back to own scope: the away game returns and the third-party match goes.
        compose.tap("Eigene", inList = true)
        compose.waitText("SV Ost : ${c.name}")
        compose.waitGone(hasText("SV Ost : TSV Nord"))
    }

    @Test
    fun leagueTableListsTeamsByPoints() {
        val c = compose.scheduleClub()
        bezirksliga(c)
        openSchedule()
        compose.waitText("Tabelle")
        // The expected cells follow from the only completed match, the club's 9:3 home win over
        // TSV Nord; SV Ost has no finished match.
        compose.waitText("2:0")
        compose.waitText("0:2")
        compose.waitText("3")
        compose.waitText("0:0")
    }

    @Test
    fun overallAndAdultSchedule() {
        val c = compose.scheduleClub()
        bezirksliga(c)
        // A youth league linked to no team appears only in the overall plan.
        c.league("Jugend M13 Kreisliga", match("2026-09-13", "10:00", "${c.name} J1", "TV Süd", own = "home"))
        openSchedule()
        compose.waitText("${c.name} : TSV Nord")
        compose.tap("Gesamtplan", inList = true)
        compose.waitText("${c.name} J1 : TV Süd")
        compose.waitText("Jugend M13 Kreisliga")
        compose.waitText("SV Ost : ${c.name}")
        // The overall plan still leaves out matches without the club's side.
        assertFalse(compose.shown("SV Ost : TSV Nord"))
        // "Erwachsene" drops the youth league's match again.
        compose.tap("Erwachsene", inList = true)
        compose.waitGone(hasText("${c.name} J1 : TV Süd"))
        compose.waitText("${c.name} : TSV Nord")
    }

    @Test
    fun matchDetailsCopyTheCode() {
        val c = compose.scheduleClub()
        bezirksliga(c)
        openSchedule()
        compose.tap("${c.name} : TSV Nord", inList = true)
        // The details dialog shows the date with its German weekday.
        compose.waitText("12.09.2026 · Samstag")
        compose.waitText(": 18:00", substring = true)
        compose.waitText(": 9:3", substring = true)
        compose.waitText(": Sporthalle Mitte", substring = true)
        // The address is joined from street, zip and city.
        compose.waitText("Hauptstr. 1, 12345 Musterstadt")
        compose.waitText(": Bezirksliga", substring = true)
        // Tapping the code line copies it to the clipboard and confirms with a toast naming the
        // copied value.
        compose.tap(": ABC123", substring = true, inDialog = true)
        val clipboard = ApplicationProvider.getApplicationContext<Context>().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("ABC123", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("Kopiert: ABC123", ShadowToast.getTextOfLatestToast())
        // The guest PIN line copies the same way.
        compose.tap(": 2222", substring = true, inDialog = true)
        assertEquals("2222", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun refreshShowsAChangedResult() {
        val c = compose.scheduleClub()
        val league = bezirksliga(c)
        openSchedule()
        compose.waitText("SV Ost : ${c.name}")
        // Finds the away match's id over the API in own scope, by its home team name.
        val away = c.array("/api/matches/leagues/${c.id}/matches/$league?scope=own").let { a ->
            (0 until a.length()).map { a.getJSONObject(it) }.first { it.getJSONObject("homeTeam").getString("name") == "SV Ost" }
        }
        // The stub endpoint changes the stored result behind the app's back.
        c.json("POST", "/__stub/league-matches/${away.getInt("id")}/result", JSONObject().put("homeMatchPoints", 4).put("guestMatchPoints", 9))
        // The new result must not show up before the refresh.
        assertFalse(compose.shown("4:9"))
        // Only a clickable "Aktualisieren" inside a lazy list counts as the refresh control.
        val refresh = hasText("Aktualisieren") and hasClickAction() and hasAnyAncestor(hasScrollToIndexAction())
        compose.waitFor(refresh)
        compose.onAllNodes(refresh).onFirst().performClick()
        compose.waitText("4:9")
    }
}
