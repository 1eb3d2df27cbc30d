package de.elronex.tt_tagebuch.app.stats

import de.elronex.tt_tagebuch.shared.api.models.TrainingStatsDay

/** German weekday names by JS index (0 = Sonntag … 6 = Samstag). */
val weekdayDe: List<String> =
    listOf("Sonntag", "Montag", "Dienstag", "Mittwoch", "Donnerstag", "Freitag", "Samstag")

/** Overview of the filtered training days; the rate is in percent. */
data class FilteredOverview(
    val totalParticipations: Int,
    val averagePerTraining: Double,
    val attendanceRate: Double,
    val bestTraining: TrainingStatsDay?,
)

/** Accumulator of one training group while the group performance is built. */
class GroupAgg(
    val name: String,
    var memberCount: Int = 0,
    var totalParticipations12Months: Int = 0,
    var participationRateSum: Double = 0.0,
)

data class GroupPerformanceRow(
    val name: String,
    val memberCount: Int,
    val averageParticipations12Months: Double,
    val averageAttendanceRate12Months: Double,
)

data class AgeGroupStatRow(
    val group: String,
    val memberCount: Int,
    val avgParticipations12Months: Double,
)
