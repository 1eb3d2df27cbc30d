/*
 * Fetches one club's calendar holidays for a single year and returns the outcome as a Result.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ClubCalendarHolidaysEnvelope

internal suspend fun loadClubHolidays(
    dependencies: AppDependencies,
    clubId: Int,
    displayedYear: Int
): Result<ClubCalendarHolidaysEnvelope> = runCatching {
    // Any exception thrown by this call becomes a failed Result.
    dependencies.calendarHolidayApi.getClubHolidays(clubId, displayedYear)
}
