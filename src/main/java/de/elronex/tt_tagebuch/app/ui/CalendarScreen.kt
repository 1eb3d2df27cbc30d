/*
 * Shows a month calendar for the currently selected club, with type filters, a day grid, an agenda
 * list and a form for entering and deleting training cancellations. A LaunchedEffect keyed on
 * club, month and a reload counter resets the status flags, runs loadCalendarSources in a
 * supervisorScope, and then publishes the de-duplicated source warnings. Loading, saving and
 * deleting all receive the screen's State holders (events, failure flag, form fields, error text,
 * reload counter) rather than plain values. Whatever those helpers write into the holders
 * therefore drives recomposition. The grid and agenda read the type-filtered events, and every tap
 * on an event goes through onEventClick to one of the navigation callbacks.
 */
package de.elronex.tt_tagebuch.app.ui

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.app.calendar.CalendarAggregator
import de.elronex.tt_tagebuch.app.calendar.CalendarEventAction
import de.elronex.tt_tagebuch.app.calendar.CalendarEventType
import de.elronex.tt_tagebuch.app.calendar.CalendarUiEvent
import de.elronex.tt_tagebuch.shared.api.http.ApiException
import de.elronex.tt_tagebuch.shared.i18n.MobileStrings
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Log tag used by recordCalendarSourceFailure for both the permission case and the warning case,
 * so all calendar source messages can be filtered together in logcat.
 */
private const val CalendarLogTag = "TTCalendar"

/**
 * The "LLLL" pattern is the standalone month name, and it is always formatted in German here,
 * while agenda dates use appLocale.
 */
private val monthTitleFmt = DateTimeFormatter.ofPattern("LLLL yyyy", Locale.GERMAN)
/**
 * Weekday headers in Monday-first order; each week row of the grid takes seven cells, which line
 * up with these seven columns.
 */
private val wdShort = listOf("Mo", "Di", "Mi", "Do", "Fr", "Sa", "So")

/**
 * Underscores become hyphens so a code like "de_DE" parses as the tag "de-DE". If parsing throws,
 * or the result has a blank language, German is used.
 */
private fun localeForApp(languageCode: String): Locale =
    runCatching { Locale.forLanguageTag(languageCode.replace('_', '-')) }.getOrNull()
        ?.takeIf { it.language.isNotBlank() }
        ?: Locale.GERMAN

/**
 * Short weekday plus day and month in the given locale; with an English locale, a Friday the 14th
 * of March gives "Fri, 14.03.".
 */
private fun formatAgendaDay(date: LocalDate, locale: Locale): String =
    date.format(DateTimeFormatter.ofPattern("EEE, dd.MM.", locale))

/**
 * Single-day events show one date, and multi-day events show both dates joined by an en dash, e.g.
 * "Mon, 03.03. – Fri, 07.03.".
 */
private fun formatAgendaEventRange(ev: CalendarUiEvent, locale: Locale): String =
    if (ev.date == ev.endDate) {
        formatAgendaDay(ev.date, locale)
    } else {
        "${formatAgendaDay(ev.date, locale)} – ${formatAgendaDay(ev.endDate, locale)}"
    }

/**
 * A 403 means the member lacks permission for a source; it is only logged
 * and not reported as a warning. Other failures are logged and reported.
 */
internal fun recordCalendarSourceFailure(
    result: Result<*>,
    sourceLabel: String,
    warns: MutableList<String>,
) {
    // A successful result has no exception and leaves warns untouched. A label may be added more
    // than once, because the load effect applies distinct() to the list afterwards.
    result.exceptionOrNull()?.let { e ->
        when {
            // The 403 case needs the ApiException type; any other exception type, and any other
            // status code, takes the warning branch.
            e is ApiException && e.statusCode == 403 ->
                Log.i(CalendarLogTag, "Kalender-Quelle \"$sourceLabel\": keine Berechtigung (403). ${e.message}")
            else -> {
                Log.w(CalendarLogTag, "Kalender-Quelle \"$sourceLabel\" fehlgeschlagen", e)
                // warns is the caller's list; this is the only place in this function where it
                // grows.
                warns.add(sourceLabel)
            }
        }
    }
}

/**
 * True only for a failed result whose exception is an ApiException with status 403. A success, or
 * any other error, gives false.
 */
internal fun isUnauthorizedCalendarSource(result: Result<*>): Boolean =
    result.exceptionOrNull() is ApiException && (result.exceptionOrNull() as ApiException).statusCode == 403

/**
 * Every call site passes the German text as the default argument, next to the lookup key and the
 * language code s.
 */
internal fun calendarTr(s: String, key: String, default: String): String =
    MobileStrings.get(s, key, default)

/**
 * The composable keeps no navigation logic of its own; every destination is reached through the
 * callback parameters, chosen in onEventClick.
 */
@Composable
fun CalendarScreen(
    dependencies: AppDependencies,
    onOpenDiaryDate: (Int) -> Unit,
    onOpenDiaryTab: () -> Unit,
    onOpenSchedule: () -> Unit,
    onOpenFriendlyMatches: () -> Unit,
    onOpenTournaments: () -> Unit,
    onOpenOfficialParticipations: () -> Unit,
) {
    // s is the language code used both for string lookups and for the agenda locale in appLocale.
    val s = LocalLanguageCode.current
    // collectAsState recomposes when the club state changes, and a new clubId is one of the load
    // effect's keys.
    val clubState by dependencies.clubManager.state.collectAsState()
    // Returning here skips every remember call and the effect below, so the screen composes
    // nothing until a club is selected.
    val clubId = clubState.currentClubId ?: return
    // The scope is cancelled when the screen leaves composition, which also cancels any save or
    // delete launched from the buttons.
    val scope = rememberCoroutineScope()

    // The month is kept as YearMonth text (yyyy-MM) because rememberSaveable can store a String
    // across configuration changes.
    var monthText by rememberSaveable { mutableStateOf(YearMonth.now().toString()) }
    val month = remember(monthText) {
        // Text that fails to parse falls back to the current month instead of throwing during
        // composition.
        runCatching { YearMonth.parse(monthText) }.getOrElse { YearMonth.now() }
    }
    // Only the year is handed to loadCalendarSources. Because month is still an effect key, moving
    // to another month of the same year also reloads.
    val year = month.year

    var loading by remember { mutableStateOf(false) }
    // Kept as a State object, not only a delegate, because loadCalendarSources receives the holder
    // and can set the flag itself.
    val loadAllSourcesFailedState = remember { mutableStateOf(false) }
    var loadAllSourcesFailed by loadAllSourcesFailedState
    var sourceWarnings by remember { mutableStateOf<List<String>>(emptyList()) }
    // The loader writes the event list into this holder; the delegate below only reads it.
    val eventsState = remember { mutableStateOf<List<CalendarUiEvent>>(emptyList()) }
    val events by eventsState
    // Any change to this counter changes an effect key and reruns the load. The submit and delete
    // helpers receive this holder.
    val reloadCountState = remember { mutableIntStateOf(0) }
    val reloadCount by reloadCountState
    // Plain remember, unlike the panel toggles, so filter choices reset when the screen is
    // recreated; the state map makes each toggle observable.
    val typeFilter = remember { mutableStateMapOf<CalendarEventType, Boolean>() }
    // Every event type without a stored choice starts visible.
    CalendarEventType.entries.forEach { type ->
        if (!typeFilter.containsKey(type)) {
            typeFilter[type] = true
        }
    }
    // Both panel toggles survive configuration changes through rememberSaveable.
    var filtersExpanded by rememberSaveable { mutableStateOf(false) }
    var cancellationsExpanded by rememberSaveable { mutableStateOf(false) }

    // The form fields are declared outside the collapsible card, so typed values survive
    // collapsing and expanding it; the holders are passed to submitTrainingCancellation.
    val cancelFromState = remember { mutableStateOf("") }
    var cancelFrom by cancelFromState
    val cancelToState = remember { mutableStateOf("") }
    var cancelTo by cancelToState
    val cancelReasonState = remember { mutableStateOf("") }
    var cancelReason by cancelReasonState
    val cancelSavingState = remember { mutableStateOf(false) }
    val cancelSaving by cancelSavingState
    // Read directly from the holder further down; both the save and the delete helper get this
    // same holder to write errors into.
    val cancelErrorState = remember { mutableStateOf<String?>(null) }
    // Recomputed only when the language code changes.
    val appLocale = remember(s) { localeForApp(s) }

    // A change to clubId, month or reloadCount cancels a running load and starts a new one.
    LaunchedEffect(clubId, month, reloadCount) {
        // Status from the previous load is cleared first, so warnings or the all-failed flag from
        // an earlier month are not shown for the new one.
        loading = true
        loadAllSourcesFailed = false
        sourceWarnings = emptyList()
        // Local collector handed to the loader; it is published to sourceWarnings only after the
        // load returns.
        val warns = mutableListOf<String>()
        // loadCalendarSources returns only after every source has answered. So the warnings and
        // the loading flag below are set only once every source has answered.
        supervisorScope {
            // Inside supervisorScope, a failing child coroutine does not cancel its siblings, so
            // any coroutines the loader starts here can fail independently.
            loadCalendarSources(warns, year, dependencies, clubId, s, loadAllSourcesFailedState, eventsState)
        }
        // Duplicate labels collapse, e.g. ["A", "A", "B"] becomes ["A", "B"].
        sourceWarnings = warns.distinct()
        loading = false
    }

    // A plain Map copy compares by content, so the remember below recomputes whenever any toggle
    // flips.
    val typeFilterSnapshot = typeFilter.toMap()
    val filtered = remember(events, typeFilterSnapshot) {
        // `!= false` treats types missing from the map as visible; only an explicit false hides a
        // type.
        events.filter { typeFilterSnapshot[it.type] != false }
    }
    // The agenda list uses the filtered events, so switched-off types vanish there as well as in
    // the grid.
    val inMonth = remember(filtered, month) { CalendarAggregator.eventsInMonth(filtered, month) }
    // The grid start depends only on the month, not on the events.
    val grid = remember(month) { CalendarAggregator.monthGridStart(month) }
    val cells = remember(grid) { CalendarAggregator.monthGridCells(grid) }

    // One scrolling column holds everything, and the grid is not lazy, so every cell is composed
    // at once.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 12.dp),
    ) {
        Text(
            calendarTr(s, "mobile.calendarTitle", "Kalender"),
            style = MaterialTheme.typography.h6,
        )
        Text(
            calendarTr(
                s,
                "mobile.calendarSubtitle",
                "Training, Turniere, Spiele und Feiertage im Monat.",
            ),
            style = MaterialTheme.typography.caption,
            color = MaterialTheme.colors.onSurface.copy(alpha = 0.72f),
        )

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The arrows and "today" only rewrite the saved month text; the resulting month key
            // change triggers the reload.
            TextButton(onClick = { monthText = month.minusMonths(1).toString() }) { Text("<") }
            TextButton(onClick = { monthText = YearMonth.now().toString() }) {
                Text(calendarTr(s, "mobile.calendarToday", "Heute"))
            }
            TextButton(onClick = { monthText = month.plusMonths(1).toString() }) { Text(">") }
        }
        // Only a lowercase first letter is changed, so a name that is already capitalised stays as
        // it is.
        val monthTitle = month.format(monthTitleFmt).replaceFirstChar {
            if (it.isLowerCase()) it.titlecase(Locale.GERMAN) else it.toString()
        }
        Text(
            monthTitle,
            style = MaterialTheme.typography.subtitle1,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(bottom = 8.dp),
        )

        // The spinner appears above the rest of the content, which stays visible while loading
        // runs.
        if (loading) {
            CircularProgressIndicator(modifier = Modifier.padding(vertical = 8.dp))
        }
        // The flag is reset at the start of each load. Requiring !loading keeps the message hidden
        // until that load has finished.
        if (loadAllSourcesFailed && !loading) {
            Text(
                calendarTr(
                    s,
                    "mobile.calendarAllSourcesFailed",
                    "Kalenderdaten konnten nicht geladen werden.",
                ),
                color = MaterialTheme.colors.error,
                style = MaterialTheme.typography.body2,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.padding(bottom = 8.dp),
            )
        }
        // Each label gets the "not loaded" suffix, and the entries are joined with middle dots,
        // e.g. "A nicht geladen · B nicht geladen".
        if (sourceWarnings.isNotEmpty()) {
            Text(
                sourceWarnings.joinToString(" · ") { "$it ${calendarTr(s, "mobile.calendarSourceFailed", "nicht geladen")}" },
                color = MaterialTheme.colors.error,
                style = MaterialTheme.typography.caption,
                modifier = Modifier.padding(bottom = 8.dp),
            )
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                calendarTr(s, "mobile.calendarLegend", "Anzeige"),
                style = MaterialTheme.typography.caption,
                fontWeight = FontWeight.Medium,
            )
            // Only flips visibility of the toggle rows; the filter choices themselves are kept
            // while collapsed.
            TextButton(onClick = { filtersExpanded = !filtersExpanded }) {
                Text(
                    if (filtersExpanded) {
                        calendarTr(s, "mobile.calendarHideFilters", "Filter ausblenden ▲")
                    } else {
                        calendarTr(s, "mobile.calendarShowFilters", "Filter anzeigen ▼")
                    },
                    style = MaterialTheme.typography.caption,
                )
            }
        }
        if (filtersExpanded) {
            // Toggles are laid out two per row; with the eight event types handled in typeLabel,
            // that gives four rows.
            CalendarEventType.entries.chunked(2).forEach { pair ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    pair.forEach { type ->
                        val count = events.count { it.type == type }
                        Row(
                            modifier = Modifier
                                .weight(1f)
                                .padding(vertical = 2.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Checked unless the type is explicitly false, matching the filter
                            // rule in the remember above.
                            Switch(
                                checked = typeFilter[type] != false,
                                onCheckedChange = { typeFilter[type] = it },
                            )
                            Text(
                                "${typeLabel(s, type)} ($count)",
                                style = MaterialTheme.typography.caption,
                                modifier = Modifier.padding(start = 4.dp),
                            )
                        }
                    }
                }
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                calendarTr(s, "mobile.calendarCancellationTitle", "Training fällt aus"),
                style = MaterialTheme.typography.subtitle2,
            )
            TextButton(onClick = { cancellationsExpanded = !cancellationsExpanded }) {
                Text(
                    if (cancellationsExpanded) {
                        calendarTr(s, "mobile.calendarHideCancellation", "Bereich ausblenden ▲")
                    } else {
                        calendarTr(s, "mobile.calendarShowCancellation", "Bereich anzeigen ▼")
                    },
                    style = MaterialTheme.typography.caption,
                )
            }
        }
        // The card is only composed while expanded; its inputs live in the holders declared at the
        // top of the screen.
        if (cancellationsExpanded) {
        Card(modifier = Modifier.fillMaxWidth(), elevation = 1.dp) {
            Column(modifier = Modifier.padding(12.dp)) {
                Text(
                    calendarTr(
                        s,
                        "mobile.calendarCancellationHint",
                        "Blendet regelmäßige Trainingszeiten an den Tagen aus.",
                    ),
                    style = MaterialTheme.typography.caption,
                    color = MaterialTheme.colors.onSurface.copy(alpha = 0.7f),
                )
                // The picker returns text; the ten-character check below is the only check applied
                // to it before saving.
                LocalizedDatePickerField(
                    value = cancelFrom,
                    onValueChange = { cancelFrom = it },
                    label = calendarTr(s, "mobile.calendarCancellationStart", "Datum"),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                )
                LocalizedDatePickerField(
                    value = cancelTo,
                    onValueChange = { cancelTo = it },
                    label = calendarTr(s, "mobile.calendarCancellationEnd", "Bis"),
                    placeholder = calendarTr(s, "mobile.calendarCancellationEnd", "Bis optional"),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 4.dp),
                )
                OutlinedTextField(
                    value = cancelReason,
                    onValueChange = { cancelReason = it },
                    label = { Text(calendarTr(s, "mobile.calendarCancellationReason", "Grund")) },
                    singleLine = true,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 4.dp),
                )
                // The button's enabled check and the early return both require at least ten
                // characters, which is the length of "yyyy-MM-dd". A blank end date means a
                // single-day cancellation, and a blank reason is sent as null.
                Button(
                    onClick = {
                        if (cancelFrom.length < 10) return@Button
                        // Clears the inputs and restarts the load effect once the
                        // cancellation is saved, so it shows up in the grid.
                        scope.launch {
                            // Holders rather than values are passed, so whatever the helper writes
                            // into saving, error, form or reload state is observed by this
                            // composable.
                            submitTrainingCancellation(cancelSavingState, dependencies, clubId, cancelFromState, cancelToState, cancelReasonState, reloadCountState, cancelErrorState)
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp)
                        .heightIn(min = 48.dp),
                    enabled = !cancelSaving && cancelFrom.length >= 10,
                ) {
                    // An ellipsis replaces the label while saving is in progress.
                    Text(
                        if (cancelSaving) {
                            "…"
                        } else {
                            calendarTr(s, "mobile.calendarCancellationSave", "Eintragen")
                        },
                    )
                }
                // Shows the latest error written by either the save or the delete helper, since
                // both share this holder.
                cancelErrorState.value?.let {
                    Text(it, color = MaterialTheme.colors.error, style = MaterialTheme.typography.caption)
                }
                // Only cancellations with a cancellationId are listed, because deletion needs that
                // id. Filtering is on the start date's month, so a cancellation that starts in the
                // previous month is not listed here. The list uses unfiltered events, so it stays
                // visible when cancellations are switched off in the filters.
                val inMonthCanc = events.filter {
                    it.type == CalendarEventType.TrainingCancellation && it.cancellationId != null
                }.let { list ->
                    list.filter { ev ->
                        ev.date.year == month.year && ev.date.monthValue == month.monthValue
                    }.sortedBy { it.date }
                }
                if (inMonthCanc.isNotEmpty()) {
                    Text(
                        calendarTr(
                            s,
                            "mobile.calendarCancellationInMonth",
                            "Ausfälle diesen Monat",
                        ),
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier.padding(top = 12.dp),
                    )
                    inMonthCanc.forEach { ev ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 4.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                // Start and end are always shown with a dash, even for a
                                // single-day cancellation where both dates match.
                                Text(
                                    "${formatIsoDateForDisplay(ev.dateIso)}–${formatIsoDateForDisplay(ev.endDateIso)}",
                                    style = MaterialTheme.typography.caption,
                                )
                                Text(ev.title, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.body2)
                            }
                            // Deletion runs in the composition scope and, like saving, receives
                            // the reload and error holders.
                            TextButton(
                                onClick = {
                                    val id = ev.cancellationId ?: return@TextButton
                                    scope.launch { deleteTrainingCancellation(dependencies, clubId, id, reloadCountState, cancelErrorState) }
                                },
                            ) {
                                Text(
                                    calendarTr(s, "common.delete", "Löschen"),
                                    color = MaterialTheme.colors.error,
                                )
                            }
                        }
                    }
                }
            }
        }
        }

        Text(
            calendarTr(s, "mobile.calendarGridTitle", "Monat"),
            style = MaterialTheme.typography.subtitle2,
            modifier = Modifier.padding(top = 16.dp),
        )
        // Header row with one equally weighted column per weekday.
        Row(modifier = Modifier.fillMaxWidth()) {
            wdShort.forEach { name ->
                Text(
                    name,
                    style = MaterialTheme.typography.caption,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.weight(1f),
                )
            }
        }
        // Each chunk of seven cells becomes one week row under the Mo to So headers.
        cells.chunked(7).forEach { week ->
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
                week.forEach { d ->
                    val inMo = d.month == month.month
                    // Compared against LocalDate.now() in the system default zone, evaluated each
                    // time the grid is composed.
                    val today = d == LocalDate.now()
                    // Day events come from the filtered list, so the type toggles also affect the
                    // grid.
                    val dayEv = CalendarAggregator.eventsForDay(filtered, d)
                    // Today's highlight takes priority over the outside-month shading.
                    val bg = when {
                        today -> MaterialTheme.colors.primary.copy(alpha = 0.08f)
                        !inMo -> MaterialTheme.colors.onSurface.copy(alpha = 0.04f)
                        else -> MaterialTheme.colors.surface
                    }
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .padding(2.dp)
                            .border(1.dp, MaterialTheme.colors.onSurface.copy(alpha = 0.12f))
                            .background(bg)
                            .padding(4.dp)
                            .heightIn(min = 72.dp),
                    ) {
                        Text(
                            d.dayOfMonth.toString(),
                            style = MaterialTheme.typography.caption,
                            fontWeight = if (today) FontWeight.Bold else FontWeight.Normal,
                            color = if (inMo) MaterialTheme.colors.onSurface else MaterialTheme.colors.onSurface.copy(alpha = 0.45f),
                        )
                        // At most two entries per cell; the rest is summarised, e.g. five events
                        // show two entries and "+3".
                        dayEv.take(2).forEach { ev ->
                            val short = buildString {
                                // The time prefix is added only when present, giving text like
                                // "18:00 Training".
                                if (ev.timeLabel.isNotBlank()) {
                                    append(ev.timeLabel)
                                    append(" ")
                                }
                                append(ev.title)
                            }
                            androidx.compose.material.Text(
                                short,
                                style = MaterialTheme.typography.caption,
                                color = eventColor(ev.type),
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis,
                                modifier = Modifier
                                    .padding(top = 2.dp)
                                    .clickable { onEventClick(onOpenDiaryTab, onOpenFriendlyMatches, onOpenSchedule, onOpenTournaments, onOpenOfficialParticipations, onOpenDiaryDate, ev) },
                            )
                        }
                        // The count shown is the number of the day's filtered events beyond the
                        // first two.
                        if (dayEv.size > 2) {
                            androidx.compose.material.Text(
                                "+${dayEv.size - 2}",
                                style = MaterialTheme.typography.caption,
                                color = MaterialTheme.colors.onSurface.copy(alpha = 0.5f),
                            )
                        }
                    }
                }
            }
        }

        Text(
            calendarTr(s, "mobile.calendarAgendaTitle", "Termine im Monat"),
            style = MaterialTheme.typography.subtitle2,
            modifier = Modifier.padding(top = 16.dp),
        )
        // Empty after filtering also counts as empty, so switching off every type shows this text.
        if (inMonth.isEmpty()) {
            Text(calendarTr(s, "mobile.calendarAgendaEmpty", "Keine Termine in diesem Monat."), style = MaterialTheme.typography.caption)
        } else {
            // Tapping a card uses the same dispatch as tapping an entry in the grid.
            inMonth.forEach { ev ->
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp)
                        .clickable { onEventClick(onOpenDiaryTab, onOpenFriendlyMatches, onOpenSchedule, onOpenTournaments, onOpenOfficialParticipations, onOpenDiaryDate, ev) },
                    elevation = 1.dp,
                ) {
                    Row(
                        modifier = Modifier.padding(10.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            // The date range uses the app locale, colored by event type like the
                            // grid entries.
                            Text(
                                formatAgendaEventRange(ev, appLocale),
                                style = MaterialTheme.typography.caption,
                                color = eventColor(ev.type),
                            )
                            Text(ev.title, maxLines = 2, overflow = TextOverflow.Ellipsis, fontWeight = FontWeight.Medium)
                            // An optional subtitle is shown only when it is not blank.
                            if (ev.subtitle.isNotBlank()) {
                                Text(ev.subtitle, style = MaterialTheme.typography.caption, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            }
                        }
                        if (ev.timeLabel.isNotBlank()) {
                            Text(ev.timeLabel, style = MaterialTheme.typography.caption)
                        }
                    }
                }
            }
        }
        Spacer(Modifier.height(24.dp))
    }
}

/**
 * Exhaustive when over the enum, so adding an event type fails to compile until it gets a label
 * here and in eventColor.
 */
private fun typeLabel(s: String, type: CalendarEventType): String = when (type) {
    CalendarEventType.Training -> calendarTr(s, "mobile.calendarLegendTraining", "Training")
    CalendarEventType.Tournament -> calendarTr(s, "mobile.calendarLegendTournament", "Turnier")
    CalendarEventType.OfficialTournament -> calendarTr(s, "mobile.calendarLegendOfficial", "Teilnahme")
    CalendarEventType.Match -> calendarTr(s, "mobile.calendarLegendMatch", "Punktspiel")
    CalendarEventType.FriendlyMatch -> calendarTr(s, "mobile.calendarLegendFriendlyMatch", "Freundschaftsspiel")
    CalendarEventType.Holiday -> calendarTr(s, "mobile.calendarLegendHoliday", "Feiertag")
    CalendarEventType.SchoolHoliday -> calendarTr(s, "mobile.calendarLegendSchool", "Ferien")
    CalendarEventType.TrainingCancellation -> calendarTr(s, "mobile.calendarLegendCancellation", "Ausfall")
}

@Composable
private fun eventColor(type: CalendarEventType): Color = when (type) {
    CalendarEventType.Training -> MaterialTheme.colors.primary
    CalendarEventType.Tournament -> MaterialTheme.colors.secondary
    CalendarEventType.OfficialTournament -> MaterialTheme.colors.secondaryVariant
    CalendarEventType.Match -> MaterialTheme.colors.primaryVariant
    CalendarEventType.FriendlyMatch -> MaterialTheme.colors.secondary.copy(alpha = 0.9f)
    CalendarEventType.Holiday -> MaterialTheme.colors.error.copy(alpha = 0.75f)
    CalendarEventType.SchoolHoliday -> MaterialTheme.colors.error.copy(alpha = 0.45f)
    CalendarEventType.TrainingCancellation -> MaterialTheme.colors.onSurface.copy(alpha = 0.55f)
}

/**
 * Maps an event's action to exactly one navigation callback, or to nothing.
 */
private fun onEventClick(
    onOpenDiaryTab: () -> Unit,
    onOpenFriendlyMatches: () -> Unit,
    onOpenSchedule: () -> Unit,
    onOpenTournaments: () -> Unit,
    onOpenOfficialParticipations: () -> Unit,
    onOpenDiaryDate: (Int) -> Unit,
    ev: CalendarUiEvent,
) {
    when (ev.action) {
        CalendarEventAction.OpenSchedule -> {
            // Friendly matches share the OpenSchedule action but open their own screen instead of
            // the schedule.
            if (ev.type == CalendarEventType.FriendlyMatch) {
                onOpenFriendlyMatches()
            } else {
                onOpenSchedule()
            }
        }
        CalendarEventAction.OpenTournaments -> onOpenTournaments()
        CalendarEventAction.OpenOfficialParticipations -> onOpenOfficialParticipations()
        CalendarEventAction.OpenDiaryTab -> onOpenDiaryTab()
        // Navigates only when the event carries a diaryDateId; without one, the tap does nothing.
        CalendarEventAction.OpenDiaryDate -> ev.diaryDateId?.let(onOpenDiaryDate)
        // Events with no action are tappable but cause no navigation.
        CalendarEventAction.None -> Unit
    }
}
