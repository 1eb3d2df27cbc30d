/*
 * Loads eight calendar sources for one club at the same time, then publishes one combined event
 * list into Compose state. Each loader runs in its own async child of the calling scope. All are
 * awaited before any result is looked at, so the slowest source sets the total time. Each result
 * goes to recordCalendarSourceFailure with a localized source name and warns. The failure flag is
 * then set, and CalendarAggregator merges the results.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.app.calendar.CalendarAggregator
import de.elronex.tt_tagebuch.app.calendar.CalendarUiEvent
import de.elronex.tt_tagebuch.shared.api.models.ClubCalendarHolidaysEnvelope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * The loaders are children of this receiver scope, so cancelling the scope cancels every pending
 * source load.
 */
suspend fun CoroutineScope.loadCalendarSources(
    warns: MutableList<String>,
    displayedYear: Int,
    dependencies: AppDependencies,
    clubId: Int,
    languageCode: String,
    loadAllSourcesFailed: MutableState<Boolean>,
    events: MutableState<List<CalendarUiEvent>>,
) {
    // Only the cancellation and holiday loaders take displayedYear; the others get just the club
    // id.
    val diaryR = async { loadDiaryDates(dependencies, clubId) }
    val ttR = async { loadTrainingTimes(dependencies, clubId) }
    val canR = async { loadTrainingCancellations(dependencies, clubId, displayedYear) }
    val tourR = async { loadTournaments(dependencies, clubId) }
    val matchR = async { loadLeagueMatches(dependencies, clubId) }
    val friendlyR = async { loadFriendlyMatches(dependencies, clubId) }
    val offR = async { loadParticipationSummary(dependencies, clubId) }
    val holR = async { loadClubHolidays(dependencies, clubId, displayedYear) }

    // All eight loaders are already running, so awaiting them in this fixed order does not add
    // time.
    val dRes = diaryR.await()
    val ttRes = ttR.await()
    val canRes = canR.await()
    val trRes = tourR.await()
    val maRes = matchR.await()
    val frRes = friendlyR.await()
    val ofRes = offR.await()
    val hoRes = holR.await()

    // This list is kept for the all-failed check below.
    val all = listOf(dRes, ttRes, canRes, trRes, maRes, frRes, ofRes, hoRes)
    recordCalendarSourceFailure(dRes, calendarTr(languageCode, "mobile.calendarSourceDiary", "Tagebuch"), warns)
    recordCalendarSourceFailure(ttRes, calendarTr(languageCode, "mobile.calendarSourceTrainingTimes", "Trainingszeiten"), warns)
    recordCalendarSourceFailure(canRes, calendarTr(languageCode, "mobile.calendarSourceCancellations", "Trainingsausf\u00e4lle"), warns)
    recordCalendarSourceFailure(trRes, calendarTr(languageCode, "mobile.calendarSourceTournaments", "Turniere"), warns)
    recordCalendarSourceFailure(maRes, calendarTr(languageCode, "mobile.calendarSourceMatches", "Punktspiele"), warns)
    recordCalendarSourceFailure(frRes, calendarTr(languageCode, "mobile.calendarSourceFriendlyMatches", "Freundschaftsspiele"), warns)
    recordCalendarSourceFailure(ofRes, calendarTr(languageCode, "mobile.calendarSourceOfficial", "Turnierteilnahmen"), warns)
    recordCalendarSourceFailure(hoRes, calendarTr(languageCode, "mobile.calendarSourceHolidays", "Ferien/Feiertage"), warns)
    // Every source failed; a source answered with 403 counts as no permission, not as a failure.
    loadAllSourcesFailed.value = all.all { it.isFailure && !isUnauthorizedCalendarSource(it) }

    // A failed source adds an empty list, or an empty holidays envelope, so the sources that did
    // load still show their events. The arguments are passed by position, so their order must
    // match buildAll's parameters.
    events.value = CalendarAggregator.buildAll(
        displayedYear,
        dRes.getOrElse { emptyList() },
        ttRes.getOrElse { emptyList() },
        canRes.getOrElse { emptyList() },
        trRes.getOrElse { emptyList() },
        maRes.getOrElse { emptyList() },
        frRes.getOrElse { emptyList() },
        ofRes.getOrElse { emptyList() },
        hoRes.getOrElse { ClubCalendarHolidaysEnvelope() },
    )
}
