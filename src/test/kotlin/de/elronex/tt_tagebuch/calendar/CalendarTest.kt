package de.elronex.tt_tagebuch.calendar

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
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

    private val month = YearMonth.now()
    private val tuesdays = (1..month.lengthOfMonth()).map { month.atDay(it) }.filter { it.dayOfWeek == DayOfWeek.TUESDAY }

    /** A weekly training of group "Jugend" on Tuesdays 18:00–20:00. */
    private fun TeamStub.weeklyJugend() {
        val group = obj("POST", "/api/training-groups/$clubId", JSONObject().put("name", "Jugend")).getInt("id")
        call(
            "POST", "/api/training-times/$clubId",
            JSONObject().put("trainingGroupId", group).put("weekday", 2).put("startTime", "18:00").put("endTime", "20:00"),
        )
    }

    private fun Compose.login(stub: TeamStub, tab: String) = openClubTab(stub, tab)

    private fun count(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size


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
        compose.clickText("Datum: Datum wählen")
        compose.runOnUiThread {
            val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
            dialog.updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        compose.type("Grund", "Halle gesperrt")
        compose.clickText("Eintragen")
        compose.waitText("Ausfälle diesen Monat")
        compose.waitUntil(10_000) { count("Jugend") == tuesdays.size - 1 }
        assertTrue(count("Halle gesperrt") >= 2)
        assertEquals(1, stub.arr("GET", "/api/training-cancellations/${stub.clubId}?year=${day.year}").length())

        compose.onAllNodes(hasText("Löschen") and hasClickAction()).onFirst().performScrollTo().performClick()
        compose.waitNoText("Halle gesperrt")
        compose.waitUntil(10_000) { count("Jugend") == tuesdays.size }
    }

    /** Two past trainings: Anna at both, Bernd at the first. */
    private fun TeamStub.twoTrainings(): List<LocalDate> {
        val anna = member("Anna", "Alpha")
        val bernd = member("Bernd", "Beta")
        val days = listOf(LocalDate.now().minusDays(14), LocalDate.now().minusDays(7))
        days.forEachIndexed { i, d ->
            val id = obj("POST", "/api/diary/$clubId", JSONObject().put("date", d.toString()).put("trainingStart", "18:00").put("trainingEnd", "20:00")).getInt("id")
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
        compose.waitText("Trainings: 2")
        compose.waitText("Teilnahmen: 3")
        compose.waitText("Quote: 75,0 %")
        compose.waitText("Ø pro Training: 1,5")

        compose.clickText("Trainingstag: Alle")
        compose.clickText("%02d.%02d.%d".format(days[1].dayOfMonth, days[1].monthValue, days[1].year))
        compose.waitText("Trainings: 1")
        compose.waitText("Mitglieder: 1")
        compose.waitText("Quote: 100,0 %")
        compose.waitNoText("Bernd Beta")
    }


}
