/*
 * Turns club calendar API data into CalendarUiEvent entries and answers day, month and grid
 * queries over them. The inputs are diary dates, weekly training slots, cancellations, internal
 * tournaments, league and friendly matches, official tournament participations, and public and
 * school holidays. buildAll runs every mapper, concatenates the results, drops recurring training
 * on cancelled days, and then merges training that shares a day and time into one tile. That order
 * matters: a merged tile is flagged recurring if any member was, so cancelling after merging would
 * also remove diary trainings folded into it. Rows whose date does not parse are dropped rather
 * than failing the whole build.
 */
package de.elronex.tt_tagebuch.app.calendar

import de.elronex.tt_tagebuch.shared.api.models.CalendarHolidayRowDto
import de.elronex.tt_tagebuch.shared.api.models.ClubCalendarHolidaysEnvelope
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.InternalTournamentSummaryDto
import de.elronex.tt_tagebuch.shared.api.models.OfficialParticipationBucketDto
import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchDto
import de.elronex.tt_tagebuch.shared.api.models.TrainingCancellationDto
import de.elronex.tt_tagebuch.shared.api.models.TrainingGroupDto
import de.elronex.tt_tagebuch.shared.api.models.TrainingTimeDto
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException


/**
 * Aggregiert Vereinskalender-Daten zu Kalendereinträgen.
 */
object CalendarAggregator {

    /**
     * Keeps only entries whose ISO date parses and lies in displayedYear. The "training-diary-" id
     * prefix keeps these apart from recurring-slot ids.
     */
    fun fromDiaryDates(diary: List<DiaryDate>, displayedYear: Int): List<CalendarUiEvent> =
        diary.mapNotNull { d ->
            val date = parseIso(d.date) ?: return@mapNotNull null
            if (date.year != displayedYear) return@mapNotNull null
            CalendarUiEvent(
                id = "training-diary-${d.id}",
                type = CalendarEventType.Training,
                date = date,
                timeLabel = formatTimeRange(d.trainingStart, d.trainingEnd),
                title = "Training",
                subtitle = d.diaryTags.joinToString(", ") { it.name },
                startsAtSort = combineSortKey(date, d.trainingStart),
                action = CalendarEventAction.OpenDiaryDate,
                diaryDateId = d.id,
            )
        }

    /**
     * Expands every training time of every group into one event per week of displayedYear, so the
     * result needs no further year filter.
     */
    fun fromRecurringTraining(groups: List<TrainingGroupDto>, displayedYear: Int): List<CalendarUiEvent> =
        buildList {
            for (group in groups) {
                for (tt in group.trainingTimes) {
                    addAll(createRecurringTrainingForSlot(group, tt, displayedYear))
                }
            }
        }

    private fun createRecurringTrainingForSlot(
        group: TrainingGroupDto,
        tt: TrainingTimeDto,
        year: Int,
    ): List<CalendarUiEvent> {
        val wd = tt.weekday
        // The weekday must be 0..6, numbered Sunday-first like jsWeekday. A slot without a start
        // time produces no events.
        if (wd !in 0..6 || tt.startTime.isBlank()) return emptyList()
        val jan1 = LocalDate.of(year, 1, 1)
        // Days until the first matching weekday; the +7 keeps the modulo non-negative. Example:
        // 2025-01-01 is a Wednesday (3), so for wd=1 the step is (1-3+7)%7=5, giving Monday
        // 2025-01-06.
        val firstOccurrence = jan1.plusDays(((wd - jsWeekday(jan1) + 7) % 7).toLong())
        val out = mutableListOf<CalendarUiEvent>()
        var d = firstOccurrence
        // Stops at the first date in the next year, which yields 52 or 53 events per slot.
        while (d.year == year) {
            // The id includes the date so each weekly occurrence is unique.
            out.add(
                CalendarUiEvent(
                    id = "training-time-${group.id}-${tt.id}-${d.format(isoFmt)}",
                    type = CalendarEventType.Training,
                    date = d,
                    timeLabel = formatTimeRange(tt.startTime, tt.endTime),
                    title = group.name.ifBlank { "Training" },
                    subtitle = "Regelmäßige Trainingszeit",
                    startsAtSort = combineSortKey(d, tt.startTime),
                    action = CalendarEventAction.OpenDiaryTab,
                    isRecurringTraining = true,
                ),
            )
            d = d.plusWeeks(1)
        }
        return out
    }

    /**
     * No year filter is applied here; month and day queries filter by overlap later.
     */
    fun fromCancellations(rows: List<TrainingCancellationDto>): List<CalendarUiEvent> =
        rows.mapNotNull { c ->
            val start = parseIso(c.startDate ?: c.date) ?: return@mapNotNull null
            // The end falls back to startDate, then date; if none parses, the cancellation covers
            // only its start day.
            val end = parseIso(c.endDate ?: c.startDate ?: c.date) ?: start
            CalendarUiEvent(
                id = "training-cancellation-${c.id}",
                type = CalendarEventType.TrainingCancellation,
                date = start,
                endDate = end,
                timeLabel = "",
                title = c.reason?.trim()?.takeIf { it.isNotBlank() } ?: "Training fällt aus",
                subtitle = "Trainingsausfall",
                startsAtSort = combineSortKey(start, null),
                action = CalendarEventAction.None,
                cancellationId = c.id,
            )
        }

    /**
     * An allowsExternal value of null is treated the same as false, so the event is labelled as a
     * club tournament.
     */
    fun fromTournaments(rows: List<InternalTournamentSummaryDto>): List<CalendarUiEvent> =
        rows.mapNotNull { t ->
            val date = parseIso(t.date) ?: return@mapNotNull null
            CalendarUiEvent(
                id = "tournament-${t.id}",
                type = CalendarEventType.Tournament,
                date = date,
                timeLabel = "",
                title = t.name?.trim()?.takeIf { it.isNotBlank() } ?: "Turnier",
                subtitle = if (t.allowsExternal == true) "Offenes Turnier" else "Vereinsturnier",
                startsAtSort = combineSortKey(date, null),
                action = CalendarEventAction.OpenTournaments,
                tournamentId = t.id,
            )
        }

    /**
     * A missing or unparseable time sorts the match at the start of its day, because
     * minutesFromTime yields 0.
     */
    fun fromMatches(matches: List<ScheduleMatchDto>): List<CalendarUiEvent> =
        matches.mapNotNull { m ->
            val date = parseIso(m.date) ?: return@mapNotNull null
            val home = m.homeTeam?.name?.takeIf { it.isNotBlank() } ?: "Heim"
            val away = m.guestTeam?.name?.takeIf { it.isNotBlank() } ?: "Gast"
            CalendarUiEvent(
                id = "match-${m.id}",
                type = CalendarEventType.Match,
                date = date,
                timeLabel = formatTime(m.time),
                title = "$home – $away",
                subtitle = m.leagueDetails?.name?.takeIf { it.isNotBlank() } ?: "Punktspiel",
                startsAtSort = combineSortKey(date, m.time),
                action = CalendarEventAction.OpenSchedule,
                scheduleMatchId = m.id,
            )
        }

    /**
     * The id prefers friendlyMatchId, while scheduleMatchId always keeps the schedule id for
     * navigation.
     */
    fun fromFriendlyMatches(matches: List<ScheduleMatchDto>): List<CalendarUiEvent> =
        matches.mapNotNull { m ->
            val date = parseIso(m.date) ?: return@mapNotNull null
            val home = m.homeTeam?.name?.takeIf { it.isNotBlank() } ?: "Heim"
            val away = m.guestTeam?.name?.takeIf { it.isNotBlank() } ?: "Gast"
            CalendarUiEvent(
                id = "friendly-match-${m.friendlyMatchId ?: m.id}",
                type = CalendarEventType.FriendlyMatch,
                date = date,
                timeLabel = formatTime(m.time),
                title = "$home – $away",
                subtitle = "Freundschaftsspiel",
                startsAtSort = combineSortKey(date, m.time),
                action = CalendarEventAction.OpenSchedule,
                scheduleMatchId = m.id,
            )
        }

    /**
     * Buckets without entries are skipped. Dates are tried as d.M.yyyy first and then as ISO.
     */
    fun fromOfficialParticipations(buckets: List<OfficialParticipationBucketDto>): List<CalendarUiEvent> =
        buckets.mapNotNull { bucket ->
            if (bucket.entries.isEmpty()) return@mapNotNull null
            val start = parseDmy(bucket.startDate) ?: parseIso(bucket.startDate) ?: return@mapNotNull null
            val end = parseDmy(bucket.endDate) ?: parseIso(bucket.endDate) ?: start
            // Counts distinct member ids; if no entry has one, it counts raw entries. Example: ids
            // [5, 5, null] give "1 Teilnehmer"; three entries without ids give "3 Starts".
            val teamCount = bucket.entries
                .mapNotNull { it.memberId }
                .distinct()
                .size
                .takeIf { it > 0 }
                ?.let { "$it Teilnehmer" }
                ?: "${bucket.entries.size} Starts"
            CalendarUiEvent(
                id = "official-tournament-${bucket.tournamentId ?: bucket.title}",
                type = CalendarEventType.OfficialTournament,
                date = start,
                timeLabel = "",
                title = bucket.title?.trim()?.takeIf { it.isNotBlank() } ?: "Turnierteilnahme",
                subtitle = teamCount,
                startsAtSort = combineSortKey(start, null),
                action = CalendarEventAction.OpenOfficialParticipations,
                endDate = end,
            )
        }

    /**
     * Public holidays come before school holidays in the result.
     */
    fun fromHolidays(env: ClubCalendarHolidaysEnvelope): List<CalendarUiEvent> {
        val holidays = env.holidays.mapNotNull { mapHolidayRow(it, CalendarEventType.Holiday, "Feiertag") }
        val school = env.schoolHolidays.mapNotNull { mapHolidayRow(it, CalendarEventType.SchoolHoliday, "Schulferien") }
        return holidays + school
    }

    private fun mapHolidayRow(
        h: CalendarHolidayRowDto,
        type: CalendarEventType,
        fallbackTitle: String,
    ): CalendarUiEvent? {
        val start = parseIso(h.startDate) ?: return null
        val end = parseIso(h.endDate) ?: start
        val title = h.name?.trim()?.takeIf { it.isNotBlank() } ?: fallbackTitle
        val baseId = h.id ?: "${start.format(isoFmt)}-$title"
        // The id prefix is the lowercased enum name, so a public holiday and a school holiday with
        // the same baseId still get different ids.
        return CalendarUiEvent(
            id = "${type.name.lowercase()}-$baseId",
            type = type,
            date = start,
            endDate = end,
            timeLabel = "",
            title = title,
            subtitle = fallbackTitle,
            startsAtSort = combineSortKey(start, null),
            action = CalendarEventAction.None,
        )
    }

    /**
     * Mehrere Trainings mit gleicher Uhrzeit am selben Tag → eine Kachel
     * (Titel werden zusammengefasst; wenig aussagekräftige Namen entfallen).
     */
    fun mergeRecurringTrainingSlots(events: List<CalendarUiEvent>): List<CalendarUiEvent> {
        // Events that are not training, or that lack a time label, pass through in input order.
        // Grouped training is appended afterwards in first-seen key order, so callers must sort by
        // startsAtSort.
        val mergedRecurring = ArrayList<CalendarUiEvent>(events.size)
        val bucketByKey = LinkedHashMap<String, MutableList<CalendarUiEvent>>()
        for (ev in events) {
            if (ev.type != CalendarEventType.Training || ev.timeLabel.isBlank()) {
                mergedRecurring += ev
                continue
            }
            // Normalising dash variants and spaces makes "18:00–20:00" and "18:00 - 20:00" fall
            // into the same bucket.
            val timeKey = normalizeTrainingTimeKey(ev.timeLabel)
            if (timeKey.isEmpty()) {
                mergedRecurring += ev
                continue
            }
            // Same date plus the same normalised label; trainings with the same start but a
            // different end stay as separate tiles.
            val key = "${ev.date.format(isoFmt)}|$timeKey"
            bucketByKey.getOrPut(key) { ArrayList() }.add(ev)
        }

        for ((dayTimeKey, group) in bucketByKey) {
            if (group.size == 1) {
                mergedRecurring += group[0]
                continue
            }
            val sorted = group.sortedBy { it.startsAtSort }
            val first = sorted.first()
            val titles = sorted.map { it.title.trim() }.filter { it.isNotEmpty() }.distinct()
            // Generic titles are dropped whenever a specific one exists. Example: ["Training",
            // "Jugend", "Erwachsene"] merge to "Jugend · Erwachsene".
            val meaningful = titles.filter { !genericTitle(it) }
            val mergedTitle = when {
                meaningful.isNotEmpty() -> meaningful.joinToString(" · ")
                titles.isNotEmpty() -> titles.joinToString(" · ").ifBlank { first.title }
                else -> first.title
            }
            // If any member is recurring, the merged tile keeps the flag, and
            // applyTrainingCancellationsToRecurring would treat the whole tile as recurring.
            val hasRecurring = sorted.any { it.isRecurringTraining }
            val subtitles = sorted.map { it.subtitle.trim() }
                .filter { it.isNotEmpty() && it != "Regelmäßige Trainingszeit" }
                .distinct()
            // Recurring tiles start with the fixed recurring label, followed by the other distinct
            // subtitles such as diary tags.
            val mergedSubtitle = when {
                hasRecurring -> buildString {
                    append("Regelmäßige Trainingszeit")
                    if (subtitles.isNotEmpty()) {
                        append(" · ")
                        append(subtitles.joinToString(" · "))
                    }
                }
                subtitles.isNotEmpty() -> subtitles.joinToString(" · ").ifBlank { first.subtitle }
                else -> first.subtitle
            }
            // Example: key "2025-03-04|18:00-20:00" gives
            // "training-merged-2025-03-04-18:00-20:00".
            val mergedId = "training-merged-${dayTimeKey.replace('|', '-')}"
            // Fields that are not overridden (date, action, diaryDateId, and so on) come from the
            // earliest event in the group.
            mergedRecurring += first.copy(
                id = mergedId,
                title = mergedTitle,
                subtitle = mergedSubtitle,
                startsAtSort = sorted.minOf { it.startsAtSort },
                isRecurringTraining = hasRecurring,
            )
        }
        return mergedRecurring
    }

    /** Alle Tage von start bis einschließlich end, höchstens 800. */
    private fun expandCancellationDates(start: LocalDate, end: LocalDate): List<LocalDate> {
        val out = ArrayList<LocalDate>()
        var d = start
        var guard = 0
        // The 800 guard caps long ranges. An end date before the start yields an empty list.
        while (!d.isAfter(end) && guard < 800) {
            out.add(d)
            d = d.plusDays(1)
            guard++
        }
        return out
    }

    /**
     * Entfernt regelmäßige Trainingstermine an Tagen, die durch einen Trainingsausfall abgedeckt sind.
     */
    fun applyTrainingCancellationsToRecurring(events: List<CalendarUiEvent>): List<CalendarUiEvent> {
        // Collects every day covered by any cancellation. Only recurring Training events on those
        // days are removed; diary trainings and all other types stay.
        val cancelDates = events
            .filter { it.type == CalendarEventType.TrainingCancellation }
            .flatMap { expandCancellationDates(it.date, it.endDate) }
            .map { it.format(isoFmt) }
            .toSet()
        return events.filter { ev ->
            ev.type != CalendarEventType.Training ||
                !ev.isRecurringTraining ||
                ev.date.format(isoFmt) !in cancelDates
        }
    }

    fun buildAll(
        displayedYear: Int,
        diary: List<DiaryDate>,
        trainingGroups: List<TrainingGroupDto>,
        cancellations: List<TrainingCancellationDto>,
        tournaments: List<InternalTournamentSummaryDto>,
        matches: List<ScheduleMatchDto>,
        friendlyMatches: List<ScheduleMatchDto>,
        official: List<OfficialParticipationBucketDto>,
        holidays: ClubCalendarHolidaysEnvelope,
    ): List<CalendarUiEvent> = buildList {
        addAll(fromDiaryDates(diary, displayedYear))
        addAll(fromRecurringTraining(trainingGroups, displayedYear))
        addAll(fromCancellations(cancellations))
        addAll(fromTournaments(tournaments))
        addAll(fromMatches(matches))
        addAll(fromFriendlyMatches(friendlyMatches))
        addAll(fromOfficialParticipations(official))
        addAll(fromHolidays(holidays))
    }
        .let { applyTrainingCancellationsToRecurring(it) }
        .let { mergeRecurringTrainingSlots(it) }

    /**
     * Keeps events whose inclusive date..endDate range contains the day, ordered by date and time.
     */
    fun eventsForDay(events: List<CalendarUiEvent>, day: LocalDate): List<CalendarUiEvent> =
        events
            .filter { ev ->
                !day.isBefore(ev.date) && !day.isAfter(ev.endDate)
            }
            .sortedBy { it.startsAtSort }

    /**
     * Overlap test: keeps events starting on or before the month's last day and ending on or after
     * its first day, so multi-day events reaching into the month are kept.
     */
    fun eventsInMonth(events: List<CalendarUiEvent>, yearMonth: YearMonth): List<CalendarUiEvent> {
        val start = yearMonth.atDay(1)
        val end = yearMonth.atEndOfMonth()
        return events
            .filter { ev -> !ev.date.isAfter(end) && !ev.endDate.isBefore(start) }
            .sortedBy { it.startsAtSort }
    }

    fun monthGridStart(yearMonth: YearMonth): LocalDate {
        val first = yearMonth.atDay(1)
        // (jsWeekday+6)%7 gives the number of days since Monday. Example: 2025-03-01 is a Saturday
        // (6), so 12%7=5 and the grid starts on Monday 2025-02-24.
        return first.minusDays(((jsWeekday(first) + 6) % 7).toLong())
    }

    /**
     * Forty-two cells make six weeks, enough for any month whatever weekday it starts on.
     */
    fun monthGridCells(gridStart: LocalDate): List<LocalDate> =
        (0 until 42).map { gridStart.plusDays(it.toLong()) }
}

/**
 * Also used for id keys and cancellation-day matching, so every date string there has the
 * yyyy-MM-dd form.
 */
internal val isoFmt: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE

private val dmyFmt: DateTimeFormatter = DateTimeFormatter.ofPattern("d.M.yyyy")

fun parseIso(s: String?): LocalDate? =
    try {
        // take(10) cuts timestamps such as "2025-03-04T18:00:00" down to their date part. Null,
        // blank or malformed input returns null.
        if (s.isNullOrBlank()) null else LocalDate.parse(s.trim().take(10), isoFmt)
    } catch (_: DateTimeParseException) {
        null
    }

fun parseDmy(s: String?): LocalDate? =
    try {
        // The single-letter pattern accepts both "4.3.2025" and "04.03.2025".
        if (s.isNullOrBlank()) null else LocalDate.parse(s.trim(), dmyFmt)
    } catch (_: DateTimeParseException) {
        null
    }

private fun minutesFromTime(time: String?): Int {
    // Missing or non-numeric parts count as 0, and values are clamped. Example: "18:30:00" becomes
    // "18:30", which is 1110; "25:99" becomes 23*60+59=1439.
    val t = time?.trim()?.take(5) ?: return 0
    val parts = t.split(':')
    val h = parts.getOrNull(0)?.toIntOrNull() ?: 0
    val m = parts.getOrNull(1)?.toIntOrNull() ?: 0
    return h.coerceIn(0, 23) * 60 + m.coerceIn(0, 59)
}

/**
 * Days times 1440 plus minutes orders events by date and then by time within the day.
 */
fun combineSortKey(d: LocalDate, time: String?): Long {
    val min = minutesFromTime(time)
    return d.toEpochDay() * 1440L + min
}

/**
 * Seconds are cut off by take(5), and an en dash joins the two times. A single present time is
 * shown alone.
 */
fun formatTimeRange(start: String?, end: String?): String {
    val a = start?.trim()?.take(5).orEmpty()
    val b = end?.trim()?.take(5).orEmpty()
    return when {
        a.isNotEmpty() && b.isNotEmpty() -> "$a–$b"
        a.isNotEmpty() -> a
        b.isNotEmpty() -> b
        else -> ""
    }
}

fun formatTime(time: String?): String = time?.trim()?.take(5).orEmpty()

/** [DayOfWeek] → JS `getDay()` (0=So … 6=Sa). */
fun jsWeekday(d: LocalDate): Int =
    when (d.dayOfWeek) {
        DayOfWeek.SUNDAY -> 0
        DayOfWeek.MONDAY -> 1
        DayOfWeek.TUESDAY -> 2
        DayOfWeek.WEDNESDAY -> 3
        DayOfWeek.THURSDAY -> 4
        DayOfWeek.FRIDAY -> 5
        DayOfWeek.SATURDAY -> 6
    }

/**
 * Maps en dash, figure dash and minus sign to a hyphen, removes normal spaces and no-break spaces,
 * and keeps everything else.
 */
fun normalizeTrainingTimeKey(time: String): String =
    time
        .replace('\u2013', '-')
        .replace('\u2012', '-')
        .replace('\u2212', '-')
        .replace(" ", "")
        .filter { it != '\u00A0' }

/**
 * True for a blank title or for "training" in any letter case after trimming.
 */
fun genericTitle(t: String): Boolean =
    t.isBlank() || t.trim().equals("training", ignoreCase = true)
