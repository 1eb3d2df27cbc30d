/*
 * Shapes of the training statistics reply: member rows with participation counts, training days
 * with participant ids, monthly and per-weekday trends, a count of members per activity band and
 * overall totals. Every field has a default, so the reply decodes even when keys are missing, with
 * counts reading 0 and lists empty.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/** A training group as listed in the statistics and on a member. */
@Serializable
data class TrainingStatsTrainingGroup(
    val id: Int = 0,
    val name: String = "",
)

/** One member row of the training statistics; the rate is a fraction (0.75 = 75 %). */
@Serializable
data class TrainingStatsMember(
    val id: Int = 0,
    val firstName: String = "",
    val lastName: String = "",
    val ttr: Int? = null,
    val qttr: Int? = null,
    val birthDate: String? = null,
    val participation12Months: Int = 0,
    val participation3Months: Int = 0,
    val participationTotal: Int = 0,
    val participationRate12Months: Double = 0.0,
    val lastTraining: String? = null,
    val lastTrainingTs: Long = 0,
    val notInTraining: Boolean = false,
    val missedTrainingWeeks: Int = 0,
    val trainingGroups: List<TrainingStatsTrainingGroup> = emptyList(),
)

/**
 * Holds only a member id, matched against TrainingStatsMember.id.
 */
@Serializable
data class TrainingStatsParticipantRef(
    val id: Int = 0,
)

/** One training day (diary date) with its participants. */
@Serializable
data class TrainingStatsDay(
    val id: Int = 0,
    val date: String = "",
    val participantCount: Int = 0,
    val participants: List<TrainingStatsParticipantRef> = emptyList(),
)

@Serializable
data class TrainingStatsMonthlyTrend(
    val key: String = "",
    val label: String = "",
    val trainingCount: Int = 0,
    val participantCount: Int = 0,
    val averagePerTraining: Double = 0.0,
)

/**
 * weekday is a label and weekdayIndex the number; a missing index reads 0.
 */
@Serializable
data class TrainingStatsWeekdayBucket(
    val weekday: String = "",
    val weekdayIndex: Int = 0,
    val trainingCount: Int = 0,
    val participantCount: Int = 0,
    val averageParticipants: Double = 0.0,
)

/**
 * Member counts per activity band; an absent band reads 0.
 */
@Serializable
data class TrainingStatsMemberDistribution(
    val high: Int = 0,
    val medium: Int = 0,
    val low: Int = 0,
    val inactive: Int = 0,
)

@Serializable
data class TrainingStatsOverview(
    val totalParticipations: Int = 0,
    val averagePerTraining: Double = 0.0,
)
