package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/** A training cancellation for one day (`date`) or a range (`startDate`..`endDate`), ISO dates. */
@Serializable
data class TrainingCancellationDto(
    val id: Int = 0,
    val date: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val reason: String? = null,
)

@Serializable
data class TrainingCancellationUpsertBody(
    val startDate: String,
    val endDate: String,
    val reason: String? = null,
)

/** A public or school holiday, ISO dates. */
@Serializable
data class CalendarHolidayRowDto(
    val id: String? = null,
    val name: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
)

@Serializable
data class ClubCalendarHolidaysEnvelope(
    val holidays: List<CalendarHolidayRowDto> = emptyList(),
    val schoolHolidays: List<CalendarHolidayRowDto> = emptyList(),
)
