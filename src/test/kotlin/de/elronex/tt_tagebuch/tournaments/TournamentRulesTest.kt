/*
 * Runs plain JVM unit tests, with no runner or UI, on pure functions from the app's ui and util
 * packages. Covered are set-result normalization, set scores counted from stored sets, eligibility
 * for official competitions, and which participation history rows each time range keeps. Each test
 * builds the DTOs directly with named arguments and leaves other fields at their defaults. History
 * dates are computed from LocalDate.now, so the expected range membership holds on any day. The
 * eligibility helpers wrap a single competition in an envelope with a reference date, so each
 * assertion varies only the member or the competition.
 */
package de.elronex.tt_tagebuch.tournaments

import de.elronex.tt_tagebuch.app.ui.OfficialParticipationRange
import de.elronex.tt_tagebuch.app.ui.computeClubHistoryRows
import de.elronex.tt_tagebuch.app.ui.normalizeTournamentSetResult
import de.elronex.tt_tagebuch.app.ui.tournamentMatchSetScore
import de.elronex.tt_tagebuch.app.util.OfficialTournamentEligibility
import de.elronex.tt_tagebuch.shared.api.models.Member
import de.elronex.tt_tagebuch.shared.api.models.OfficialParsedCompetitionDto
import de.elronex.tt_tagebuch.shared.api.models.OfficialParsedDataDto
import de.elronex.tt_tagebuch.shared.api.models.OfficialParsedTournamentEnvelopeDto
import de.elronex.tt_tagebuch.shared.api.models.OfficialParticipationBucketDto
import de.elronex.tt_tagebuch.shared.api.models.OfficialParticipationEntryDto
import de.elronex.tt_tagebuch.shared.api.models.TournamentMatchDto
import de.elronex.tt_tagebuch.shared.api.models.TournamentMatchSetResultDto
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Rules the tournament jobs rest on: set input and score, eligibility, history ranges. */
class TournamentRulesTest {

    @Test
    fun setInputIsNormalizedAndInvalidSetsAreRejected() {
        // The normalized form is "winner-or-not:points" with a colon, whatever separator and
        // spaces were typed.
        assertEquals("11:7", normalizeTournamentSetResult("11:7"))
        assertEquals("11:7", normalizeTournamentSetResult(" 11 - 7 "))
        // 12:14 is valid because past 11 the winner leads by exactly two.
        assertEquals("12:14", normalizeTournamentSetResult("12:14"))
        assertNull(normalizeTournamentSetResult(""))
        assertNull(normalizeTournamentSetResult("11:10")) // no two-point lead
        assertNull(normalizeTournamentSetResult("9:7")) // winner below 11
        assertNull(normalizeTournamentSetResult("15:9")) // past 11 only with a two-point lead
        // Only the colon and the dash are accepted as separators, so a semicolon is rejected.
        assertNull(normalizeTournamentSetResult("11;7"))
    }

    @Test
    fun setScoreCountsWonSetsPerPlayer() {
        // Sets 11:7 and 13:11 go to player 1 and 9:11 to player 2, giving 2 to 1. A match without
        // results scores 0 to 0.
        val match = TournamentMatchDto(
            id = 1,
            tournamentResults = listOf(
                TournamentMatchSetResultDto(1, 11, 7),
                TournamentMatchSetResultDto(2, 9, 11),
                TournamentMatchSetResultDto(3, 13, 11),
            ),
        )
        assertEquals(2 to 1, tournamentMatchSetScore(match))
        assertEquals(0 to 0, tournamentMatchSetScore(TournamentMatchDto(id = 2)))
    }

    /**
     * Builds a member whose gender defaults to male; only the birth date and the gender vary
     * between cases.
     */
    private fun member(birth: String?, gender: String? = "male") =
        Member(id = 1, firstName = "A", lastName = "B", birthDate = birth, gender = gender)

    /**
     * Wraps the competition in an envelope whose termin is the reference date, 12.10.2025 by
     * default; passing null removes it.
     */
    private fun eligible(m: Member, c: OfficialParsedCompetitionDto, termin: String? = "12.10.2025") =
        OfficialTournamentEligibility.isEligibleForCompetition(
            m, c, OfficialParsedTournamentEnvelopeDto(OfficialParsedDataDto(termin = termin, competitions = listOf(c))),
        )

    @Test
    fun ageLimitsUseTheReferenceDate() {
        val u14 = OfficialParsedCompetitionDto(id = 1, ageClassCompetition = "U14")
        assertTrue(eligible(member("2012-05-01"), u14)) // 13 on 12.10.2025
        assertFalse(eligible(member("2011-10-12"), u14)) // 14 on the day
        assertFalse(eligible(member("2012-05-01"), u14, termin = null)) // no reference date
        assertFalse(eligible(member(null), u14)) // no birth date
        assertTrue(eligible(member("2012-05-01T10:00"), u14)) // a date-time without seconds still gives the day
        // A date in the start time wins over the tournament date.
        val u14Later = u14.copy(startTime = "12.10.2026 10:00")
        // Born 2012-05-01, the member is 14 on 12.10.2026, so U14 no longer fits once the start
        // time's date is used.
        assertFalse(eligible(member("2012-05-01"), u14Later))
        val jugend15 = OfficialParsedCompetitionDto(id = 2, ageClassCompetition = "Jugend 15")
        // Born 2010-01-01, the member is 15 on 12.10.2025, so the limit is inclusive.
        assertTrue(eligible(member("2010-01-01"), jugend15)) // 15 is allowed
        val bracketedAk = OfficialParsedCompetitionDto(id = 3, ageClassCompetition = "Herren (AK 40)")
        // A 25-year-old is still eligible for "Herren (AK 40)", so the bracketed part does not bar
        // younger players.
        assertTrue(eligible(member("2000-01-01"), bracketedAk))
    }

    @Test
    fun genderBirthYearAndCutoffRules() {
        val girls = OfficialParsedCompetitionDto(id = 1, ageClassCompetition = "Mädchen U18")
        // A "Mädchen" competition needs gender "female"; male and unknown gender both fail.
        assertTrue(eligible(member("2010-01-01", "female"), girls))
        assertFalse(eligible(member("2010-01-01", "male"), girls))
        assertFalse(eligible(member("2010-01-01", null), girls))
        val yearAndYounger = OfficialParsedCompetitionDto(id = 2, performanceClass = "Jahrgang 2012 und jünger")
        // "und jünger" admits births in the named year or later: 2013 passes, while 2011-12-31
        // fails.
        assertTrue(eligible(member("2013-01-01"), yearAndYounger))
        assertFalse(eligible(member("2011-12-31"), yearAndYounger))
        val exactYear = OfficialParsedCompetitionDto(id = 3, performanceClass = "Jahrgang 2012")
        // A bare year admits only births in that year.
        assertTrue(eligible(member("2012-06-01"), exactYear))
        assertFalse(eligible(member("2013-06-01"), exactYear))
        val cutoff = OfficialParsedCompetitionDto(id = 4, ageClassCompetition = "Offen", cutoffDate = "01.01.2010")
        assertFalse(eligible(member("2010-01-01"), cutoff)) // born on the cutoff
        // Eligibility requires a birth after the cutoff date: the cutoff day itself fails, and the
        // day after passes.
        assertTrue(eligible(member("2010-01-02"), cutoff))
    }

    @Test
    fun historyRangesKeepEntriesInsideTheRangeSortedByMember() {
        val fmt = DateTimeFormatter.ofPattern("d.M.yyyy")
        val today = LocalDate.now()
        fun ago(months: Long) = today.minusMonths(months).format(fmt)
        // The entries lie 1, 4, 8, 18 and 40 months back, one on each side of every range limit
        // below.
        val entries = listOf(
            OfficialParticipationEntryDto(memberId = 1, memberName = "Zoe", competitionId = 1, competitionName = "U18", date = ago(1)),
            OfficialParticipationEntryDto(memberId = 2, memberName = "Anna", competitionId = 1, competitionName = "U18", date = ago(4)),
            OfficialParticipationEntryDto(memberId = 2, memberName = "Anna", competitionId = 2, competitionName = "Damen", date = ago(8)),
            OfficialParticipationEntryDto(memberId = 3, memberName = "Ben", competitionId = 1, competitionName = "U18", date = ago(18)),
            OfficialParticipationEntryDto(memberId = 3, memberName = "Ben", competitionId = 3, competitionName = "Herren", date = ago(40)),
        )
        // An entry without its own date is placed by the bucket's start date.
        val noDate = OfficialParticipationEntryDto(memberId = 4, memberName = "Carl", competitionId = 4, competitionName = "U15")
        // T1 has no start date, so its entries rely on their own dates. T2 gives the dateless
        // entry a date two months back.
        val buckets = listOf(
            OfficialParticipationBucketDto(tournamentId = 1, title = "T1", entries = entries),
            OfficialParticipationBucketDto(tournamentId = 2, title = "T2", startDate = ago(2), entries = listOf(noDate)),
        )
        fun names(range: OfficialParticipationRange) =
            computeClubHistoryRows(buckets, range).map { "${it.memberName}/${it.competitionName}" }
        // Three months keep Zoe (1 month) and Carl (2 months), ordered by member name.
        assertEquals(listOf("Carl/U15", "Zoe/U18"), names(OfficialParticipationRange.M3))
        assertEquals(listOf("Anna/U18", "Carl/U15", "Zoe/U18"), names(OfficialParticipationRange.M6))
        // Within Anna, Damen is listed before U18.
        assertEquals(listOf("Anna/Damen", "Anna/U18", "Carl/U15", "Zoe/U18"), names(OfficialParticipationRange.M12))
        assertEquals(listOf("Anna/Damen", "Anna/U18", "Ben/U18", "Carl/U15", "Zoe/U18"), names(OfficialParticipationRange.Y2))
        // ALL keeps all six entries, including Ben's 40-month-old one.
        assertEquals(6, names(OfficialParticipationRange.ALL).size)
        // Previous season: 1 July to 30 June before the current season.
        val seasonStartYear = (if (today.monthValue < 7) today.year - 1 else today.year) - 1
        val inPrev = LocalDate.of(seasonStartYear, 12, 1).format(fmt)
        // 30 June of that start year is the last day before the previous season, so that entry
        // must be dropped.
        val beforePrev = LocalDate.of(seasonStartYear, 6, 30).format(fmt)
        val prevBuckets = listOf(
            OfficialParticipationBucketDto(
                tournamentId = 3, title = "T3",
                entries = listOf(
                    OfficialParticipationEntryDto(memberId = 1, memberName = "In", competitionName = "A", date = inPrev),
                    OfficialParticipationEntryDto(memberId = 2, memberName = "Out", competitionName = "A", date = beforePrev),
                ),
            ),
        )
        // Only the entry dated inside the previous season survives.
        assertEquals(listOf("In"), computeClubHistoryRows(prevBuckets, OfficialParticipationRange.PREV).map { it.memberName })
    }
}
