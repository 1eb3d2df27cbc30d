/*
 * Unit tests of CalendarAggregator and TrainingStatsDerived, run on hand-built DTOs. build calls
 * buildAll for 2025 and fills in only diary dates, groups, cancellations and holidays; the other
 * lists are empty. By default the single group Jugend trains Tuesdays 18:00–20:00, so every event
 * the tests count comes from these inputs. eventsForDay and eventsInMonth are then applied to the
 * built list. The statistics tests feed fixed days and members into the derived overview, the
 * filters, the distribution, group performance, sorting and the CSV export.
 */
package de.elronex.tt_tagebuch.calendar

import de.elronex.tt_tagebuch.app.calendar.CalendarAggregator
import de.elronex.tt_tagebuch.app.calendar.CalendarEventAction
import de.elronex.tt_tagebuch.app.calendar.CalendarEventType
import de.elronex.tt_tagebuch.app.stats.TrainingStatsDerived
import de.elronex.tt_tagebuch.shared.api.models.CalendarHolidayRowDto
import de.elronex.tt_tagebuch.shared.api.models.ClubCalendarHolidaysEnvelope
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.TrainingCancellationDto
import de.elronex.tt_tagebuch.shared.api.models.TrainingGroupDto
import de.elronex.tt_tagebuch.shared.api.models.TrainingStatsDay
import de.elronex.tt_tagebuch.shared.api.models.TrainingStatsMember
import de.elronex.tt_tagebuch.shared.api.models.TrainingStatsParticipantRef
import de.elronex.tt_tagebuch.shared.api.models.TrainingStatsTrainingGroup
import de.elronex.tt_tagebuch.shared.api.models.TrainingTimeDto
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The calendar aggregation (recurring expansion, cancellations, merging) and the training statistics. */
class CalendarStatsRulesTest {
    /**
     * weekday = 2 means Tuesday here, as the expected first date, 7 January 2025, shows.
     */
    private val jugend = TrainingGroupDto(7, "Jugend", trainingTimes = listOf(TrainingTimeDto(70, weekday = 2, startTime = "18:00", endTime = "20:00")))

    private fun build(
        diary: List<DiaryDate> = emptyList(),
        cancellations: List<TrainingCancellationDto> = emptyList(),
        groups: List<TrainingGroupDto> = listOf(jugend),
        holidays: ClubCalendarHolidaysEnvelope = ClubCalendarHolidaysEnvelope(),
    ) = CalendarAggregator.buildAll(2025, diary, groups, cancellations, emptyList(), emptyList(), emptyList(), emptyList(), holidays)

    @Test
    fun recurringTrainingExpandsWeeklyInTheYear() {
        val events = build()
        // 2025 has 52 Tuesdays, the first on 7 January.
        assertEquals(52, events.size)
        val first = events.minBy { it.date }
        assertEquals(LocalDate.of(2025, 1, 7), first.date)
        assertEquals("18:00–20:00", first.timeLabel)
        assertEquals(CalendarEventAction.OpenDiaryTab, first.action)
        // Slots with a weekday outside 0..6 or without a start give nothing.
        val bad = TrainingGroupDto(8, "X", trainingTimes = listOf(TrainingTimeDto(1, weekday = 7, startTime = "18:00"), TrainingTimeDto(2, weekday = 1, startTime = "")))
        assertTrue(build(groups = listOf(bad)).isEmpty())
    }

    @Test
    fun cancellationsRemoveRecurringTrainingOnTheirDays() {
        // A one-day cancellation on 11 March, a range of 1–15 April that covers the Tuesdays 1, 8
        // and 15 April, and a diary training on 8 April inside that range.
        val events = build(
            cancellations = listOf(
                TrainingCancellationDto(1, startDate = "2025-03-11", reason = "Halle gesperrt"),
                TrainingCancellationDto(2, startDate = "2025-04-01", endDate = "2025-04-15"),
            ),
            diary = listOf(DiaryDate(5, "2025-04-08", trainingStart = "10:00", trainingEnd = "11:00")),
        )
        val trainingDays = events.filter { it.type == CalendarEventType.Training }.map { it.date }
        assertTrue(LocalDate.of(2025, 3, 11) !in trainingDays)
        assertTrue(LocalDate.of(2025, 4, 1) !in trainingDays)
        assertTrue(LocalDate.of(2025, 4, 15) !in trainingDays)
        // 18 March lies outside both cancellations and keeps its recurring training.
        assertTrue(LocalDate.of(2025, 3, 18) in trainingDays)
        // A diary training on a cancelled day stays.
        assertEquals(listOf(LocalDate.of(2025, 4, 8)), trainingDays.filter { it.monthValue == 4 && it.dayOfMonth <= 15 })
        // Each cancellation becomes an event of its own, titled with its reason and carrying the
        // end date of its range.
        val cancellation = events.first { it.cancellationId == 1 }
        assertEquals("Halle gesperrt", cancellation.title)
        assertEquals(LocalDate.of(2025, 4, 15), events.first { it.cancellationId == 2 }.endDate)
    }

    @Test
    fun trainingsAtTheSameTimeMergeIntoOneTile() {
        // Two groups share the Tuesday 18:00–20:00 slot, and a diary date sits at the same time on
        // 4 March 2025, a Tuesday.
        val events = build(
            diary = listOf(DiaryDate(5, "2025-03-04", trainingStart = "18:00", trainingEnd = "20:00")),
            groups = listOf(jugend, TrainingGroupDto(9, "Erwachsene", trainingTimes = listOf(TrainingTimeDto(90, weekday = 2, startTime = "18:00", endTime = "20:00")))),
        )
        val day = CalendarAggregator.eventsForDay(events, LocalDate.of(2025, 3, 4))
        assertEquals(1, day.size)
        // Merged group names are joined with a middle dot, and the subtitle comes from the
        // recurring slot.
        assertEquals("Jugend · Erwachsene", day[0].title)
        assertEquals("Regelmäßige Trainingszeit", day[0].subtitle)
        // The diary date comes first in the bucket, so the tile opens it.
        assertEquals(CalendarEventAction.OpenDiaryDate, day[0].action)
        assertEquals(5, day[0].diaryDateId)
        // Another time on the same day stays a separate tile.
        val other = build(diary = listOf(DiaryDate(6, "2025-03-04", trainingStart = "16:00", trainingEnd = "17:00")))
        assertEquals(2, CalendarAggregator.eventsForDay(other, LocalDate.of(2025, 3, 4)).size)
    }

    @Test
    fun multiDayHolidaysCoverEveryDay() {
        // 21 April is both a public holiday and inside the school holidays of 14–25 April, which
        // gives two events. 25 April, the last school-holiday day, gives one. The month view
        // counts each holiday once, 2 events in total, not one per day.
        val events = build(
            groups = emptyList(),
            holidays = ClubCalendarHolidaysEnvelope(
                holidays = listOf(CalendarHolidayRowDto("h1", "Ostermontag", "2025-04-21", null)),
                schoolHolidays = listOf(CalendarHolidayRowDto(null, "Osterferien", "2025-04-14", "2025-04-25")),
            ),
        )
        assertEquals(2, CalendarAggregator.eventsForDay(events, LocalDate.of(2025, 4, 21)).size)
        assertEquals(1, CalendarAggregator.eventsForDay(events, LocalDate.of(2025, 4, 25)).size)
        assertEquals(2, CalendarAggregator.eventsInMonth(events, java.time.YearMonth.of(2025, 4)).size)
    }

    /**
     * Builds a member from a 12-month participation count p12 and a rate between 0 and 1, with
     * default names F<id> and L<id>.
     */
    private fun member(id: Int, p12: Int, rate: Double, groups: List<TrainingStatsTrainingGroup> = emptyList(), first: String = "F$id") =
        TrainingStatsMember(id, first, "L$id", participation12Months = p12, participationRate12Months = rate, trainingGroups = groups)

    @Test
    fun statisticsOverviewFiltersAndDistribution() {
        // Four days with 8, 7, 8 and 7 participants give 30 participations, 7.5 per training. 7.5
        // out of 10 members is 75 %. Days 1 and 3 tie at 8, and the expected best is day 1, the
        // first one listed.
        val days = listOf(
            TrainingStatsDay(1, "2025-03-04", 8, (1..8).map { TrainingStatsParticipantRef(it) }), // Tuesday
            TrainingStatsDay(2, "2025-03-06", 7, (1..7).map { TrainingStatsParticipantRef(it) }), // Thursday
            TrainingStatsDay(3, "2025-03-11", 8, (1..8).map { TrainingStatsParticipantRef(it) }),
            TrainingStatsDay(4, "2025-04-01", 7, (1..7).map { TrainingStatsParticipantRef(it) }),
        )
        val members = (1..10).map { member(it, 0, 0.0) }
        val overview = TrainingStatsDerived.filteredOverview(days, members)
        assertEquals(30, overview.totalParticipations)
        assertEquals(7.5, overview.averagePerTraining, 1e-9)
        assertEquals(75.0, overview.attendanceRate, 1e-9)
        assertEquals(1, overview.bestTraining?.id)

        // The weekday filter 2 selects the Tuesdays 4 and 11 March and 1 April, which are day ids
        // 1, 3 and 4.
        val tuesdays = TrainingStatsDerived.trainingDaysByWeekday(days, "2")
        assertEquals(listOf(1, 3, 4), tuesdays.map { it.id })
        // The monthly trend over these Tuesdays gives two in March and one in April, labelled
        // MM.yyyy.
        assertEquals(listOf("03.2025" to 2, "04.2025" to 1), TrainingStatsDerived.filteredMonthlyTrend(tuesdays).map { it.label to it.trainingCount })
        assertEquals(listOf("Dienstag", "Donnerstag"), TrainingStatsDerived.filteredWeekdayStats(days).map { it.weekday })
        // A training day keeps only its participants; an unknown day keeps nobody.
        assertEquals(7, TrainingStatsDerived.filteredMembers(members, "all", TrainingStatsDerived.trainingDayParticipantIds(days, "2")).size)
        assertEquals(0, TrainingStatsDerived.filteredMembers(members, "all", TrainingStatsDerived.trainingDayParticipantIds(days, "99")).size)

        // Rates 0.75, 0.4, 0.1 and 0 with counts 10, 5, 1 and 0 put one member each into high,
        // medium, low and inactive.
        val dist = TrainingStatsDerived.filteredMemberDistribution(
            listOf(member(1, 10, 0.75), member(2, 5, 0.4), member(3, 1, 0.1), member(4, 0, 0.0)),
        )
        assertEquals(listOf(1, 1, 1, 1), listOf(dist.high, dist.medium, dist.low, dist.inactive))
    }

    @Test
    fun groupPerformanceSortingAndCsv() {
        val g1 = TrainingStatsTrainingGroup(1, "Jugend")
        // Berta is in two groups and Carl in none. Carl's first name contains a semicolon and
        // quotes, which exercises the CSV escaping.
        val members = listOf(
            member(1, 10, 0.5, listOf(g1), first = "Anna"),
            member(2, 20, 1.0, listOf(g1, TrainingStatsTrainingGroup(2, "Damen")), first = "Berta"),
            member(3, 4, 0.2, first = "Carl; \"C\""),
        )
        val perf = TrainingStatsDerived.groupPerformance(members)
        // Groups come out in name order, and members without a group form a group of their own.
        assertEquals(listOf("Damen", "Jugend", "Ohne Trainingsgruppe"), perf.map { it.name })
        // Jugend holds Anna (10, 0.5) and Berta (20, 1.0). That averages 15 participations and (50
        // + 100) / 2 = 75 %, with rates turned into percent.
        assertEquals(15.0, perf[1].averageParticipations12Months, 1e-9)
        assertEquals(75.0, perf[1].averageAttendanceRate12Months, 1e-9)
        // Passing false gives descending order here: 20, 10, 4.
        assertEquals(listOf(2, 1, 3), TrainingStatsDerived.sortedMembers(members, "participation12Months", false).map { it.id })

        // Rows are separated by semicolons and start with a header. A rate of 0.5 is written with
        // a comma and four decimals.
        val csv = TrainingStatsDerived.buildMembersCsv(members).lines()
        assertTrue(csv[0].startsWith("Vorname;Nachname;TTR;QTTR;Geburtsdatum;Teilnahmen 12M;"))
        assertTrue(csv[1].contains(";0,5000;"))
        // A field containing a semicolon or a quote is wrapped in quotes, and its inner quotes are
        // doubled.
        assertTrue(csv[3].startsWith("\"Carl; \"\"C\"\"\";L3;"))
    }
}
