/*
 * Orders calendar UI events ascending by their startsAtSort values, compared with compareValues.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.calendar.CalendarUiEvent

class CalendarUiEventStartComparator<T> : Comparator<CalendarUiEvent> {
    override fun compare(a: CalendarUiEvent, b: CalendarUiEvent): Int =
        compareValues(a.startsAtSort, b.startsAtSort)
}
