/*
 * Carries training statistics as a kotlinx-serializable model; every property has a default, so
 * decoding input that omits a field yields empty lists, zero counts or default nested objects.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/**
 * The generated serializer needs each nested stats type to be serializable as well.
 */
@Serializable
data class TrainingStats(
    val members: List<TrainingStatsMember> = emptyList(),
    val trainingsCount12Months: Int = 0,
    val trainingsCount3Months: Int = 0,
    val trainingDays: List<TrainingStatsDay> = emptyList(),
    val overview: TrainingStatsOverview = TrainingStatsOverview(),
    val weekdayStats: List<TrainingStatsWeekdayBucket> = emptyList(),
    val monthlyTrend: List<TrainingStatsMonthlyTrend> = emptyList(),
    val memberDistribution: TrainingStatsMemberDistribution = TrainingStatsMemberDistribution()
)
