package de.elronex.tt_tagebuch.app.calendar

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

internal val isoFmt: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE

private val dmyFmt: DateTimeFormatter = DateTimeFormatter.ofPattern("d.M.yyyy")

fun parseIso(s: String?): LocalDate? =
    try {
        // Only the first 10 characters are parsed, so anything after the date is ignored.
        // Malformed input yields null.
        if (s.isNullOrBlank()) null else LocalDate.parse(s.trim().take(10), isoFmt)
    } catch (_: DateTimeParseException) {
        null
    }

fun parseDmy(s: String?): LocalDate? =
    try {
        if (s.isNullOrBlank()) null else LocalDate.parse(s.trim(), dmyFmt)
    } catch (_: DateTimeParseException) {
        null
    }

/**
 * Missing or unparseable parts count as 0 and values are clamped, so "25:70" gives 1439 and null
 * gives 0.
 */
private fun minutesFromTime(time: String?): Int {
    val t = time?.trim()?.take(5) ?: return 0
    val parts = t.split(':')
    val h = parts.getOrNull(0)?.toIntOrNull() ?: 0
    val m = parts.getOrNull(1)?.toIntOrNull() ?: 0
    return h.coerceIn(0, 23) * 60 + m.coerceIn(0, 59)
}

fun combineSortKey(d: LocalDate, time: String?): Long {
    val min = minutesFromTime(time)
    // 1440 minutes per day keep date order first, e.g. epoch day 2 at "01:30" gives 2880 + 90 =
    // 2970.
    return d.toEpochDay() * 1440L + min
}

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
 * Dash variants become "-" and spaces vanish, so "18:00 – 20:00" matches "18:00-20:00".
 */
fun normalizeTrainingTimeKey(time: String): String =
    time
        .replace('\u2013', '-')
        .replace('\u2012', '-')
        .replace('\u2212', '-')
        .replace(" ", "")
        .filter { it != '\u00A0' }

fun genericTitle(t: String): Boolean =
    t.isBlank() || t.trim().equals("training", ignoreCase = true)
