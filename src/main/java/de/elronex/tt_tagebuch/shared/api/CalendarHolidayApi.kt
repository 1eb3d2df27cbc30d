package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import de.elronex.tt_tagebuch.shared.api.models.ClubCalendarHolidaysEnvelope
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter

/** Public holidays and school holidays of the club's region for one year. */
class CalendarHolidayApi(private val client: AuthedHttpClient) {

    suspend fun getClubHolidays(clubId: Int, year: Int): ClubCalendarHolidaysEnvelope =
        client.http.get("/api/calendar-holidays/$clubId") {
            parameter("year", year)
        }.body()
}
