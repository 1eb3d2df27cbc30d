/*
 * Drives MainActivity against a TeamStub backend to check the calendar tab and the training
 * statistics tab. Each test first seeds the stub with training groups, weekly times, diary days,
 * tournaments or participants, then logs in through openClubTab and asserts on visible texts. The
 * expectations are derived from the current month and year, so tile counts such as the number of
 * Tuesdays vary with the run date. Date dialogs are answered through Robolectric's ShadowDialog,
 * and the CSV export is checked through the started chooser intent and the file left in the cache
 * directory.
 */
package de.elronex.tt_tagebuch.calendar

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.elronex.tt_tagebuch.app.MainActivity
import de.elronex.tt_tagebuch.teams.Compose
import de.elronex.tt_tagebuch.teams.TeamStub
import de.elronex.tt_tagebuch.teams.clickText
import de.elronex.tt_tagebuch.teams.openClubTab
import de.elronex.tt_tagebuch.teams.type
import de.elronex.tt_tagebuch.teams.waitNoText
import de.elronex.tt_tagebuch.teams.waitText
import java.io.File
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Calendar tab (sources, merge, filter, navigation, cancellations) and the training statistics with CSV export. */
@RunWith(AndroidJUnit4::class)
class CalendarTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Every calendar expectation is relative to the month the test runs in, because the calendar
     * opens on the current month.
     */
    private val month = YearMonth.now()
    /**
     * Every Tuesday of the current month, four or five dates; the weekly slot set up below
     * produces exactly one tile per entry.
     */
    private val tuesdays = (1..month.lengthOfMonth()).map { month.atDay(it) }.filter { it.dayOfWeek == DayOfWeek.TUESDAY }

    /** A weekly training of group "Jugend" on Tuesdays 18:00–20:00. */
    private fun TeamStub.weeklyJugend() {
        // The id of the new group is needed to attach the weekly training time to it.
        val group = obj("POST", "/api/training-groups/$clubId", JSONObject().put("name", "Jugend")).getInt("id")
        call(
            "POST", "/api/training-times/$clubId",
            JSONObject().put("trainingGroupId", group).put("weekday", 2).put("startTime", "18:00").put("endTime", "20:00"),
        )
    }

    /**
     * Gives the tab-opening helper the name the tests read as their first step.
     */
    private fun Compose.login(stub: TeamStub, tab: String) = openClubTab(stub, tab)

    /**
     * Counts the merged-tree nodes whose text equals the argument, so tiles are counted rather
     * than merely found.
     */
    private fun count(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size

    @Test
    fun calendarMergesSourcesFiltersAndNavigates() {
        val stub = TeamStub()
        stub.weeklyJugend()
        // A diary day at the same date and times as the first Tuesday's weekly slot, so the
        // calendar must merge the two rather than show two tiles.
        stub.call("POST", "/api/diary/${stub.clubId}", JSONObject().put("date", tuesdays[0].toString()).put("trainingStart", "18:00").put("trainingEnd", "20:00"))
        // Day 20 exists in every month, so the tournament always falls inside the current month.
        stub.call(
            "POST", "/api/tournament",
            JSONObject().put("clubId", stub.clubId).put("name", "Vereinsmeisterschaft").put("date", month.atDay(20).toString())
                .put("winningSets", 3).put("allowsExternal", false).put("isDoublesTournament", false),
        )

        compose.login(stub, "Kalender")
        compose.waitText("Vereinsmeisterschaft")
        // One tile per Tuesday: the diary date of the first Tuesday merges with the weekly slot.
        compose.waitUntil(10_000) { count("Jugend") == tuesdays.size }
        // Each Tuesday tile carries this label once, so its count must equal the number of
        // Tuesdays as well.
        assertEquals(tuesdays.size, count("Regelmäßige Trainingszeit"))

        // The filter counts the whole loaded year: one weekly training per Tuesday of the year.
        val yearTuesdays = (1..month.atEndOfMonth().lengthOfYear()).count { LocalDate.ofYearDay(month.year, it).dayOfWeek == DayOfWeek.TUESDAY }
        compose.clickText("Filter anzeigen ▼")
        compose.waitText("Training ($yearTuesdays)")
        // The test expects the first toggle in the filter panel to be the training filter;
        // switching it off must remove every Jugend tile.
        compose.onAllNodes(isToggleable())[0].performScrollTo().performClick()
        compose.waitNoText("Jugend")

        compose.clickText("<")
        // One month back, the tournament on day 20 of the current month is no longer shown.
        compose.waitNoText("Vereinsmeisterschaft")
        compose.clickText("Heute")
        // Only a clickable node with the tournament name is taken, which is the calendar tile and
        // not a plain text; tapping it leads to the tournament entry screen.
        compose.onAllNodes(hasText("Vereinsmeisterschaft") and hasClickAction()).onFirst().performScrollTo().performClick()
        compose.waitText("Turnier eintragen")
    }

    @Test
    fun trainingCancellationHidesTheWeeklyTraining() {
        val stub = TeamStub()
        stub.weeklyJugend()
        val day = tuesdays.last()

        compose.login(stub, "Kalender")
        compose.waitUntil(10_000) { count("Jugend") == tuesdays.size }
        compose.clickText("Bereich anzeigen ▼")
        // Without a date nothing can be entered.
        compose.onAllNodes(hasText("Eintragen") and hasClickAction()).onFirst().assertIsNotEnabled()
        pickDate("Datum: Datum wählen", day)
        compose.type("Grund", "Halle gesperrt")
        compose.clickText("Eintragen")
        compose.waitText("Ausfälle diesen Monat")
        // A cancellation on the last Tuesday removes exactly that one weekly tile.
        compose.waitUntil(10_000) { count("Jugend") == tuesdays.size - 1 }
        // The reason is expected in at least two places on screen once the cancellation is saved.
        assertTrue(count("Halle gesperrt") >= 2)
        // The server must hold exactly one cancellation for that year after a single entry.
        assertEquals(1, stub.arr("GET", "/api/training-cancellations/${stub.clubId}?year=${day.year}").length())

        // Deleting the only cancellation must bring back the full set of weekly tiles.
        compose.onAllNodes(hasText("Löschen") and hasClickAction()).onFirst().performScrollTo().performClick()
        compose.waitNoText("Halle gesperrt")
        compose.waitUntil(10_000) { count("Jugend") == tuesdays.size }

        // The server refuses an end before the start, and its reason shows below the form.
        pickDate("Datum: Datum wählen", day)
        // An end date seven days before the start date, which the server rejects.
        pickDate("Bis: Bis", day.minusDays(7))
        compose.clickText("Eintragen")
        compose.waitText("Das Enddatum liegt vor dem Startdatum.")
    }

    /**
     * Opens the field's date dialog and confirms it with the given date on the UI thread, where
     * Robolectric keeps the dialog.
     */
    private fun pickDate(field: String, date: LocalDate) {
        compose.clickText(field)
        compose.runOnUiThread {
            val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
            // DatePickerDialog counts months from zero, so March is passed as 2.
            dialog.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
    }

    /** Two past trainings: Anna at both, Bernd at the first. */
    private fun TeamStub.twoTrainings(): List<LocalDate> {
        val anna = member("Anna", "Alpha")
        val bernd = member("Bernd", "Beta")
        val days = listOf(LocalDate.now().minusDays(14), LocalDate.now().minusDays(7))
        days.forEachIndexed { i, d ->
            val id = obj("POST", "/api/diary/$clubId", JSONObject().put("date", d.toString()).put("trainingStart", "18:00").put("trainingEnd", "20:00")).getInt("id")
            // The first day gets both members and the second only Anna, which gives 3
            // participations over 2 trainings.
            val who = if (i == 0) listOf(anna, bernd) else listOf(anna)
            who.forEach { call("POST", "/api/participants/add", JSONObject().put("diaryDateId", id).put("memberId", it)) }
        }
        return days
    }

    @Test
    fun trainingStatisticsOverviewAndFilters() {
        val stub = TeamStub()
        val days = stub.twoTrainings()

        compose.login(stub, "Trainingsstatistik")
        // Worked numbers: 2 trainings and 3 participations; 2 members times 2 trainings allow 4,
        // so the rate is 3/4 = 75,0 % and the average per training 3/2 = 1,5, both with a German
        // decimal comma.
        compose.waitText("Trainings: 2")
        compose.waitText("Teilnahmen: 3")
        compose.waitText("Quote: 75,0 %")
        compose.waitText("Ø pro Training: 1,5")

        compose.clickText("Trainingstag: Alle")
        // Picks the later training by its dd.MM.yyyy label; only Anna attended it, so the figures
        // become 1 member at 100,0 % and Bernd disappears.
        compose.clickText("%02d.%02d.%d".format(days[1].dayOfMonth, days[1].monthValue, days[1].year))
        compose.waitText("Trainings: 1")
        compose.waitText("Mitglieder: 1")
        compose.waitText("Quote: 100,0 %")
        compose.waitNoText("Bernd Beta")
    }

    @Test
    fun exportStatisticsAsCsv() {
        val stub = TeamStub()
        stub.twoTrainings()

        compose.login(stub, "Trainingsstatistik")
        compose.waitText("Bernd Beta")
        compose.clickText("CSV exportieren")
        // The export starts an activity asynchronously, so the test polls until one has been
        // recorded before taking it.
        compose.waitUntil(10_000) { shadowOf(compose.activity.application).peekNextStartedActivity() != null }
        val chooser = shadowOf(compose.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/csv", send.type)
        // single() requires the export to leave exactly one training-stats file in the cache
        // directory.
        val csv = compose.activity.cacheDir.listFiles { f: File -> f.name.startsWith("training-stats-") }!!.single().readText()
        val lines = csv.lines()
        assertTrue(lines[0].startsWith("Vorname;Nachname;TTR;QTTR;Geburtsdatum;Teilnahmen 12M;"))
        // Anna attended both trainings, so her counts are 2 and her rate 2/2 is written as 1,0000,
        // with four decimals and a comma.
        assertTrue(lines.any { it.startsWith("Anna;Alpha;") && it.contains(";2;2;2;1,0000;") })
        // Bernd attended one of two trainings, giving counts of 1 and a rate of 1/2 = 0,5000.
        assertTrue(lines.any { it.startsWith("Bernd;Beta;") && it.contains(";1;1;1;0,5000;") })
    }
}
