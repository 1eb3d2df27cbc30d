/*
 * Holds one calendar entry for display; the nullable ids link it to a diary date, tournament,
 * scheduled match or cancellation.
 */
package de.elronex.tt_tagebuch.app.calendar

import java.time.LocalDate

data class CalendarUiEvent(
    val id: String,
    val type: CalendarEventType,
    val date: LocalDate,
    /** Enddatum mehrtägiger Termine, sonst gleich [date]. */
    val endDate: LocalDate = date,
    val timeLabel: String,
    val title: String,
    val subtitle: String,
    val startsAtSort: Long,
    val action: CalendarEventAction = CalendarEventAction.None,
    val diaryDateId: Int? = null,
    val tournamentId: Int? = null,
    val scheduleMatchId: Int? = null,
    val cancellationId: Int? = null,
    /** Training aus einem wiederkehrenden Plan. */
    val isRecurringTraining: Boolean = false,
) {
    /**
     * Recomputed from date on each read, so a copy with a new date gets a matching string.
     */
    val dateIso: String get() = date.format(isoFmt)

    val endDateIso: String get() = endDate.format(isoFmt)
}
