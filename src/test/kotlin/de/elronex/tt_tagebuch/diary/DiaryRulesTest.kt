/*
 * Checks three pure rules directly, without the UI or a backend. The first is the quick-create
 * slot search across training groups. The second normalises time fields to hours and minutes. The
 * third decides which participant statuses count as present. The slot test builds its groups on
 * today's weekday, so its expected dates depend on the day it runs.
 */
package de.elronex.tt_tagebuch.diary

import de.elronex.tt_tagebuch.app.ui.diaryTimeFieldToApi
import de.elronex.tt_tagebuch.app.ui.findNextQuickDiarySlotAcrossGroups
import de.elronex.tt_tagebuch.shared.api.models.DiaryTrainingParticipant
import de.elronex.tt_tagebuch.shared.api.models.TrainingGroupDto
import de.elronex.tt_tagebuch.shared.api.models.TrainingTimeDto
import de.elronex.tt_tagebuch.shared.api.models.isPresentParticipant
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Rules the diary jobs rest on: quick-create slot search, time normalisation, presence. */
class DiaryRulesTest {
    /**
     * Maps java.time weekdays (Monday 1 … Sunday 7) to the 0–6 scheme with Sunday 0 that
     * TrainingTimeDto.weekday uses here: Sunday gives 7 % 7 = 0, Wednesday gives 3.
     */
    private fun jsDay(d: LocalDate) = d.dayOfWeek.value % 7

    @Test
    fun quickCreateSlotSkipsTakenDatesAndTakesTheEarliestTimeOfTheDay() {
        // Both training times sit on today's weekday, so with no taken dates the earliest slot is
        // today itself.
        val today = LocalDate.now()
        val wd = jsDay(today)
        val groups = listOf(
            TrainingGroupDto(id = 1, trainingTimes = listOf(TrainingTimeDto(id = 1, weekday = wd, startTime = "19:30:00", endTime = "21:00:00"))),
            TrainingGroupDto(id = 2, trainingTimes = listOf(TrainingTimeDto(id = 2, weekday = wd, startTime = "17:00:00", endTime = "18:30:00"))),
        )
        // Group 2 is listed second but starts earlier (17:00 before 19:30), so it is picked; the
        // slot's times come back with seconds, hence the normalisation in the asserts.
        val first = findNextQuickDiarySlotAcrossGroups(groups, emptySet())!!
        assertEquals(today.toString(), first.date)
        assertEquals("17:00", diaryTimeFieldToApi(first.trainingStart))
        assertEquals("18:30", diaryTimeFieldToApi(first.trainingEnd))
        // Today taken: the same weekday one week later.
        val next = findNextQuickDiarySlotAcrossGroups(groups, setOf(today.toString()))!!
        // Only today is taken, and both times share the weekday, so the next free date is exactly
        // seven days on.
        assertEquals(today.plusWeeks(1).toString(), next.date)
        // Groups without training times give no slot.
        assertNull(findNextQuickDiarySlotAcrossGroups(listOf(TrainingGroupDto(id = 3)), emptySet()))
    }

    @Test
    fun timeFieldsAreNormalisedToHoursAndMinutes() {
        // A bare hour gets ":00" appended.
        assertEquals("18:00", diaryTimeFieldToApi("18"))
        // Surrounding blanks are trimmed and the seconds part is dropped.
        assertEquals("18:00", diaryTimeFieldToApi(" 18:00:00 "))
        // Single-digit hours and minutes are zero-padded.
        assertEquals("09:05", diaryTimeFieldToApi("9:5"))
        // Empty input stays empty rather than becoming a default time.
        assertEquals("", diaryTimeFieldToApi(""))
    }

    @Test
    fun freshRowsAndPresentCountAsPresentOtherStatusesDoNot() {
        // Only the status varies; the ids are fixed and irrelevant to presence.
        fun row(status: String?) = DiaryTrainingParticipant(id = 1, memberId = 2, attendanceStatus = status)
        // A row with no status yet (null) already counts as present.
        assertTrue(row(null).isPresentParticipant())
        assertTrue(row("present").isPresentParticipant())
        assertFalse(row("excused").isPresentParticipant())
        assertFalse(row("cancelled").isPresentParticipant())
    }
}
