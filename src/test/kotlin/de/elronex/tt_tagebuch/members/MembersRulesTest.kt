/*
 * Unit tests, without UI, for the pure functions the member list depends on. The age-class tests
 * use a fixed season start year and check the edges of a youth class, adult members, the
 * girls-only classes and members without a usable birth date. The merge test feeds a member list
 * and a statistics list into the merge function. It checks that the result keeps the member order
 * and takes statistics only from rows with a matching id.
 */
package de.elronex.tt_tagebuch.members

import de.elronex.tt_tagebuch.app.ui.getExclusiveJugendClass
import de.elronex.tt_tagebuch.app.ui.memberMatchesTtAgeClass
import de.elronex.tt_tagebuch.shared.api.models.Member
import de.elronex.tt_tagebuch.shared.api.models.TrainingStatsMember
import de.elronex.tt_tagebuch.shared.api.models.TrainingStatsTrainingGroup
import de.elronex.tt_tagebuch.shared.state.mergeTrainingStatsIntoMembers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Rules the member list rests on: the TT age-class filter and the merge of training statistics. */
class MembersRulesTest {
    /**
     * Builds a minimal member whose names are derived from the id, so only birth date and gender
     * vary between cases.
     */
    private fun member(id: Int, birth: String?, gender: String? = null) =
        Member(id = id, firstName = "F$id", lastName = "L$id", birthDate = birth, gender = gender)

    @Test
    fun ageClassFilterFollowsTheFirstJanuaryCutoffs() {
        val boy = member(1, "2015-03-01", "male")
        val girl = member(2, "2015-03-01", "female")
        // Season 2025: J11 runs from 2015-01-01 to 2016-12-31, J9 from 2017-01-01.
        assertEquals("J11", getExclusiveJugendClass(boy, 2025))
        assertEquals("J9", getExclusiveJugendClass(member(3, "2017-01-01"), 2025))
        assertEquals("J11", getExclusiveJugendClass(member(4, "2016-12-31"), 2025))
        assertEquals("adult", getExclusiveJugendClass(member(5, "2006-12-31"), 2025))
        assertTrue(memberMatchesTtAgeClass(boy, "J11", 2025))
        assertFalse(memberMatchesTtAgeClass(boy, "J13", 2025))
        // M classes are for girls only.
        assertFalse(memberMatchesTtAgeClass(boy, "M11", 2025))
        assertTrue(memberMatchesTtAgeClass(girl, "M11", 2025))
        // Without a birth date only "all" matches.
        assertTrue(memberMatchesTtAgeClass(member(6, null), "", 2025))
        assertFalse(memberMatchesTtAgeClass(member(6, null), "adult", 2025))
        // A birth date written day first with dots yields null instead of a class.
        assertNull(getExclusiveJugendClass(member(7, "01.02.2012"), 2025))
    }

    @Test
    fun trainingStatsAreMergedByIdAndResetWithoutARow() {
        val members = listOf(
            member(1, null).copy(lastTraining = "2025-01-01", trainingParticipations = 9),
            member(2, null),
        )
        val stats = listOf(
            TrainingStatsMember(
                id = 2, firstName = "F2", lastName = "L2", participationTotal = 7, lastTraining = "2025-03-04",
                notInTraining = true, missedTrainingWeeks = 3, trainingGroups = listOf(TrainingStatsTrainingGroup(5, "U12")),
            ),
        )
        val merged = mergeTrainingStatsIntoMembers(members, stats)
        assertEquals(listOf(1, 2), merged.map { it.id })
        // The first member has no statistics row, so its earlier last-training value and
        // participation count are cleared rather than kept.
        assertNull(merged[0].lastTraining)
        assertEquals(0, merged[0].trainingParticipations)
        assertEquals(7, merged[1].trainingParticipations)
        assertEquals("2025-03-04", merged[1].lastTraining)
        assertEquals(listOf("U12"), merged[1].trainingGroups.map { it.name })
    }
}
