/*
 * Unit tests of TeamEditorLineupLogic without any UI. They cover eligibility by age class, gender,
 * active flag and adult approvals, the eligibility label, the fallback of team gender and age
 * group to the league name, the QTTR-gap message and the grouping of a lineup by age class.
 * Members are built by m with names derived from their ids, so expected messages can be read
 * straight from the ids.
 */
package de.elronex.tt_tagebuch.teams

import de.elronex.tt_tagebuch.app.ui.TeamEditorLineupLogic
import de.elronex.tt_tagebuch.shared.api.models.Member
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Eligibility for a team (age class, gender, adult release) and the QTTR-gap rule of a lineup. */
class TeamRulesTest {
    /**
     * The test comments compute ages as the reference year minus the birth year, e.g. 2025 - 2012
     * = 13.
     */
    private val season = "2024/2025" // reference year 2025

    /**
     * Gives member n the first name "F" followed by n and the last name "L" followed by n, so
     * member 2 prints as "F2 L2" in messages.
     */
    private fun m(id: Int, birth: String?, qttr: Int? = null, gender: String? = null, active: Boolean = true,
                  release: Boolean? = null, reserve: Boolean? = null) =
        Member(id, "F$id", "L$id", birthDate = birth, qttr = qttr, gender = gender, active = active,
            adultReleaseApproved = release, adultReserveApproved = reserve)

    @Test
    fun youthPlaysUpButNotDown() {
        // Aged 13, the member fits J13 and the older J15, but not the younger J11.
        val j13 = m(1, "2012-03-01") // 2025 - 2012 = 13
        assertTrue(TeamEditorLineupLogic.isEligibleForTeam(j13, "J13", "open", season))
        assertTrue(TeamEditorLineupLogic.isEligibleForTeam(j13, "J15", "open", season))
        assertFalse(TeamEditorLineupLogic.isEligibleForTeam(j13, "J11", "open", season))
        // The German date form counts as well; no birth date is never eligible.
        assertTrue(TeamEditorLineupLogic.isEligibleForTeam(m(2, "1.3.2012"), "J13", "open", season))
        assertFalse(TeamEditorLineupLogic.isEligibleForTeam(m(3, null), "adult", "open", season))
    }

    @Test
    fun adultTeamNeedsAgeOrRelease() {
        // The age is taken relative to today rather than to the season, so this member is 15
        // whenever the test runs.
        val young = LocalDate.now().minusYears(15).toString()
        assertTrue(TeamEditorLineupLogic.isEligibleForTeam(m(1, "1990-01-01"), "adult", "open", season))
        assertFalse(TeamEditorLineupLogic.isEligibleForTeam(m(2, young), "adult", "open", season))
        assertTrue(TeamEditorLineupLogic.isEligibleForTeam(m(3, young, release = true), "adult", "open", season))
        assertTrue(TeamEditorLineupLogic.isEligibleForTeam(m(4, young, reserve = true), "adult", "open", season))
        // With both approvals set, the two label parts are joined with a plus.
        assertEquals("Erw.+Reserve", TeamEditorLineupLogic.eligibilityLabel(m(5, "2012-01-01", release = true, reserve = true), "adult", season))
    }

    @Test
    fun femaleTeamsAndInactiveMembers() {
        assertTrue(TeamEditorLineupLogic.isEligibleForTeam(m(1, "1990-01-01", gender = "female"), "adult", "female", season))
        assertFalse(TeamEditorLineupLogic.isEligibleForTeam(m(2, "1990-01-01", gender = "male"), "adult", "female", season))
        // An inactive member is excluded even when age and gender fit.
        assertFalse(TeamEditorLineupLogic.isEligibleForTeam(m(3, "1990-01-01", active = false), "adult", "open", season))
        // Team gender and age group fall back to the league name.
        assertEquals("female", TeamEditorLineupLogic.configuredTeamGender(null, "Damen Bezirksliga"))
        // An empty age group falls back to the league name, where "M15" yields J15.
        assertEquals("J15", TeamEditorLineupLogic.configuredTeamAgeGroup("", "M15 Kreisliga"))
    }

    @Test
    fun qttrGapRule() {
        // The template writes the lower-placed player first and the higher-placed second, so the
        // order is visible in the result.
        val tpl: (String, String) -> String = { lower, higher -> "$lower>$higher" }
        val p1500 = m(1, "1990-01-01", 1500)
        // A gap of exactly 30 (1500 then 1530) is allowed, while 1531 behind 1500 is a gap of 31
        // and is reported.
        assertNull(TeamEditorLineupLogic.lineupGapViolationMessage(listOf(p1500, m(2, "1990-01-01", 1530)), tpl))
        assertEquals("F2 L2>F1 L1", TeamEditorLineupLogic.lineupGapViolationMessage(listOf(p1500, m(2, "1990-01-01", 1531)), tpl))
        // Players without a rating are skipped by the check; the first violation is reported.
        assertNull(TeamEditorLineupLogic.lineupGapViolationMessage(listOf(p1500, m(3, "1990-01-01", null), m(4, "1990-01-01", 1700)), tpl))
        // 1700 then 1600 is fine, but 1650 behind 1600 is 50 too high, so the third member is
        // named above the second.
        assertEquals(
            "F5 L5>F4 L4",
            TeamEditorLineupLogic.lineupGapViolationMessage(listOf(m(3, "1990-01-01", 1700), m(4, "1990-01-01", 1600), m(5, "1990-01-01", 1650)), tpl),
        )
    }

    @Test
    fun lineupGroupsSortedByQttrWithinAgeClass() {
        // For a J15 team in 2025, members born 2010 and 2011 are 15 and 14, while those born 2013
        // and 2012 are 12 and 13.
        val groups = TeamEditorLineupLogic.buildLineupGroups(
            listOf(m(1, "2010-01-01", 1200), m(2, "2011-01-01", 1300), m(3, "2013-01-01", 1400), m(4, "2012-06-01", null)),
            "J15", "open", season, "Erwachsene", "Unbekannt",
        )
        assertEquals(listOf("J15", "J13"), groups.map { it.code })
        // Within J15, 1300 comes before 1200: the highest rating comes first.
        assertEquals(listOf(2, 1), groups[0].members.map { it.member.id })
        // In J13 the rated member (1400) stands before the member without a rating.
        assertEquals(listOf(3, 4), groups[1].members.map { it.member.id })
    }
}
