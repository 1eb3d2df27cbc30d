package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.models.DiaryTrainingParticipant
import de.elronex.tt_tagebuch.shared.api.models.Member

/**
 * Sorts participants by member name (case-insensitive); participants without a
 * matching active member sort as an empty name.
 */
internal class ParticipantNameComparator(
    private val activeMembers: List<Member>,
) : Comparator<DiaryTrainingParticipant> {
    /**
     * Each compare scans activeMembers twice. Names equal ignoring case compare as equal, and
     * participants with no matching member sort before all named ones.
     */
    override fun compare(a: DiaryTrainingParticipant, b: DiaryTrainingParticipant): Int {
        val na = activeMembers.find { it.id == a.memberId }?.let { fullName(it).lowercase() }.orEmpty()
        val nb = activeMembers.find { it.id == b.memberId }?.let { fullName(it).lowercase() }.orEmpty()
        return na.compareTo(nb)
    }
}
