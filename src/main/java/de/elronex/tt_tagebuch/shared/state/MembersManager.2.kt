package de.elronex.tt_tagebuch.shared.state

import de.elronex.tt_tagebuch.shared.api.models.Member
import de.elronex.tt_tagebuch.shared.api.models.TrainingStatsMember

/**
 * Mischt Trainings-Zeilen in die Kader-Liste.
 *
 * Ohne passende Statistikzeile wird die Trainingsanbindung zurückgesetzt.
 */
internal fun mergeTrainingStatsIntoMembers(
    members: List<Member>,
    stats: List<TrainingStatsMember>,
): List<Member> {
    // If stats repeat an id, the last row wins; the result follows the order and count of members,
    // not stats.
    val statsById = stats.associateBy { it.id }
    return members.map { member ->
        val stat = statsById[member.id]
        // A member without a stat row is reset instead of kept, so training values from an earlier
        // merge never linger.
        if (stat == null) {
            member.copy(
                lastTraining = null,
                participationTotal = 0,
                notInTraining = false,
                missedTrainingWeeks = 0,
                trainingGroups = emptyList(),
            )
        } else {
            member.copy(
                lastTraining = stat.lastTraining,
                participationTotal = stat.participationTotal,
                notInTraining = stat.notInTraining,
                missedTrainingWeeks = stat.missedTrainingWeeks,
                trainingGroups = stat.trainingGroups,
            )
        }
    }
}
