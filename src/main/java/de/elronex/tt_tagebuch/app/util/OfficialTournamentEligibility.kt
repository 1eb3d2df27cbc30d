/*
 * Decides which club members may enter an official tournament competition and returns them sorted
 * by name. eligibleActiveMembers keeps active members, passes each through
 * isEligibleForCompetition, then sorts with compareMembers. isEligibleForCompetition first applies
 * a gender rule read from the age-class and open-to texts. It then runs an age check that tries a
 * birth-year rule from the performance class, then a cutoff date, then an age limit measured on
 * the competition's reference date. Each field is read from its English-named property first and
 * its German-named one second, and every date goes through parseDateFlexible.
 */
package de.elronex.tt_tagebuch.app.util

import de.elronex.tt_tagebuch.shared.api.models.Member
import de.elronex.tt_tagebuch.shared.api.models.OfficialParsedCompetitionDto
import de.elronex.tt_tagebuch.shared.api.models.OfficialParsedTournamentEnvelopeDto

import java.text.Collator
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

object OfficialTournamentEligibility {
    /**
     * PRIMARY strength compares base letters only, so case and accent differences do not affect
     * the member order.
     */
    private val collator = Collator.getInstance(Locale.GERMAN).apply {
        strength = Collator.PRIMARY
    }

    /**
     * exclusive true requires age strictly below limit, as for U-classes; false also admits age
     * equal to limit.
     */
    data class AgeLimit(val limit: Int, val exclusive: Boolean)

    /**
     * exact admits only that birth year; minYear admits that year or any later, that is, younger
     * members.
     */
    data class BirthYearRule(val exact: Int? = null, val minYear: Int? = null)

    /**
     * Last names are compared only when first names are equal under the collator.
     */
    fun compareMembers(a: Member, b: Member): Int {
        val cmpFirst = collator.compare(a.firstName, b.firstName)
        if (cmpFirst != 0) return cmpFirst
        return collator.compare(a.lastName, b.lastName)
    }

    fun eligibleActiveMembers(
        parsed: OfficialParsedTournamentEnvelopeDto?,
        competition: OfficialParsedCompetitionDto,
        members: List<Member>
    ): List<Member> {
        return members
            .filter { it.active }
            .filter { isEligibleForCompetition(it, competition, parsed) }
            .sortedWith { a, b -> compareMembers(a, b) }
    }

    fun isEligibleForCompetition(
        member: Member,
        c: OfficialParsedCompetitionDto,
        parsed: OfficialParsedTournamentEnvelopeDto?
    ): Boolean {
        val genderRule = getGenderRule(c)
        // A missing gender becomes "unknown", which fails a female or male rule but passes "both".
        val memberGender = member.gender?.lowercase() ?: "unknown"
        if (genderRule == "female" && memberGender != "female") return false
        if (genderRule == "male" && memberGender != "male") return false
        if (!isEligibleByAge(member, c, parsed)) return false
        return true
    }

    private fun getGenderRule(c: OfficialParsedCompetitionDto): String {
        val klasse = c.ageClassCompetition ?: c.altersklasseWettbewerb ?: ""
        val offen = c.openTo ?: c.offenFuer ?: ""
        val txt = "$klasse $offen".lowercase()
        // Female markers are checked first, so a text that contains both female and male markers
        // yields "female".
        if (Regex("(mädchen|weiblich|\\bw\\b)").containsMatchIn(txt)) return "female"
        if (Regex("(jungen|männlich|\\bm\\b)").containsMatchIn(txt)) return "male"
        if (txt.contains("jugend")) return "both"
        return "both"
    }

    private fun isEligibleByAge(
        member: Member,
        c: OfficialParsedCompetitionDto,
        parsed: OfficialParsedTournamentEnvelopeDto?
    ): Boolean {
        // A member without a parsable birth date is never eligible.
        val birthDate = parseDateFlexible(member.birthDate) ?: return false
        val birthYearRule = getBirthYearFromPerformanceClass(c)
        // A birth-year rule decides the case alone. With "Jahrgang 2010 und jünger", a member born
        // in 2012 passes and one born in 2009 fails, and the cutoff and age-limit checks are
        // skipped.
        if (birthYearRule != null) {
            val year = birthDate.get(Calendar.YEAR)
            if (birthYearRule.exact != null) return year == birthYearRule.exact
            if (birthYearRule.minYear != null) return year >= birthYearRule.minYear
        }
        val cutoff = getCutoffDate(c)
        // Members born on or before the cutoff are rejected, so only birth dates strictly after it
        // can pass.
        if (cutoff != null && birthDate.timeInMillis <= cutoff.timeInMillis) return false

        val klasse = c.ageClassCompetition ?: c.altersklasseWettbewerb ?: ""
        // No age limit in the class text means no age restriction. If a limit exists but no
        // reference date can be found, the member is rejected.
        val maxAgeRule = getAgeLimitFromText(klasse) ?: return true
        val ref = getReferenceDate(c, parsed) ?: return false
        val age = calculateAgeOnDate(birthDate, ref) ?: return false
        // Example: with "U13", a member aged 13 on the reference date fails, because 13 < 13 is
        // false; with "Jugend 13", the same member passes.
        return if (maxAgeRule.exclusive) age < maxAgeRule.limit else age <= maxAgeRule.limit
    }

    private fun getAgeLimitFromText(text: String?): AgeLimit? {
        if (text.isNullOrBlank()) return null
        // Patterns are tried in order: Jugend/Mädchen N (inclusive), then U N (exclusive), then AK
        // N (exclusive). The first match wins.
        Regex("(?:jugend|mädchen|maedchen)\\s+(\\d{1,2})\\b", setOf(RegexOption.IGNORE_CASE))
            .find(text)
            ?.let { return AgeLimit(it.groupValues[1].toInt(), false) }

        Regex("\\bU\\s*(\\d{1,2})\\b", setOf(RegexOption.IGNORE_CASE))
            .find(text)
            ?.let { return AgeLimit(it.groupValues[1].toInt(), true) }

        // Eine AK-Angabe in Klammern gilt nicht als Altersgrenze.
        val ak = Regex("\\bAK\\s*(\\d{1,2})\\b", setOf(RegexOption.IGNORE_CASE)).find(text) ?: return null
        // Any parenthesized "(AK n)" anywhere in the text cancels the AK limit.
        val afterAkContext = Regex("\\(\\s*AK\\s*\\d+\\s*\\)", setOf(RegexOption.IGNORE_CASE)).containsMatchIn(text)
        if (afterAkContext) return null
        return AgeLimit(ak.groupValues[1].toInt(), true)
    }

    private fun getBirthYearFromPerformanceClass(c: OfficialParsedCompetitionDto): BirthYearRule? {
        val cls = c.performanceClass ?: c.leistungsklasse ?: ""
        // The "und jünger" form must be matched before the plain year pattern, which would also
        // match that text and yield an exact rule.
        Regex("jahrgang\\s+(\\d{4})\\s+und\\s+jünger", setOf(RegexOption.IGNORE_CASE))
            .find(cls)
            ?.let { return BirthYearRule(minYear = it.groupValues[1].toInt()) }
        Regex("jahrgang\\s+(\\d{4})\\b", setOf(RegexOption.IGNORE_CASE))
            .find(cls)
            ?.let { return BirthYearRule(exact = it.groupValues[1].toInt()) }
        return null
    }

    private fun getCutoffDate(c: OfficialParsedCompetitionDto): Calendar? {
        val raw = (c.cutoffDate ?: c.stichtag ?: "").trim()
        // A non-empty cutoff field wins outright; if it cannot be parsed, the result is null and
        // the performance class is not consulted.
        if (raw.isNotEmpty()) return parseDateFlexible(raw)
        val cls = c.performanceClass ?: c.leistungsklasse ?: ""
        // Otherwise a "Stichtag: d.m.yyyy" date is taken from the performance-class text.
        val m = Regex(
            "stichtag\\s*:?\\s*([0-3]?\\d\\.[01]?\\d\\.\\d{4})",
            setOf(RegexOption.IGNORE_CASE)
        ).find(cls)
        return parseDateFlexible(m?.groupValues?.get(1)?.trim() ?: "")
    }

    fun getReferenceDate(
        c: OfficialParsedCompetitionDto,
        parsed: OfficialParsedTournamentEnvelopeDto?
    ): Calendar? {
        // The first d.m.yyyy date inside the competition's start time is used. Otherwise the
        // tournament's termin text is parsed as a whole.
        val dmParser = Regex("(\\d{1,2}\\.\\d{1,2}\\.\\d{4})")
        val start = c.startTime ?: c.startzeit ?: ""
        dmParser.find(start)?.let { m -> return parseDateFlexible(m.value) }
        return parseDateFlexible(parsed?.parsedData?.termin ?: "")
    }

    private fun calculateAgeOnDate(birthDate: Calendar, refDate: Calendar): Int? {
        // Example: born 15.06.2010, reference 10.06.2023 gives 13 years; the month difference is 0
        // and 10 < 15, so the age becomes 12.
        var age = refDate.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR)
        val m = refDate.get(Calendar.MONTH) - birthDate.get(Calendar.MONTH)
        if (m < 0 || (m == 0 && refDate.get(Calendar.DAY_OF_MONTH) < birthDate.get(Calendar.DAY_OF_MONTH))) {
            age--
        }
        return age
    }

    /**
     * Accepts d.m.yyyy, yyyy-MM-dd, or ISO date-time; null or blank input gives null.
     */
    fun parseDateFlexible(s: String?): Calendar? {
        if (s.isNullOrBlank()) return null
        val t = s.trim()
        Regex("^(\\d{1,2})\\.(\\d{1,2})\\.(\\d{4})$").find(t)?.let { m ->
            val d = m.groupValues[1].toInt()
            val mo = m.groupValues[2].toInt()
            val y = m.groupValues[3].toInt()
            // GregorianCalendar months are zero-based, hence mo - 1.
            return GregorianCalendar(y, mo - 1, d)
        }
        Regex("^(\\d{4})-(\\d{2})-(\\d{2})$").find(t)?.let { m ->
            val y = m.groupValues[1].toInt()
            val mo = m.groupValues[2].toInt()
            val d = m.groupValues[3].toInt()
            return GregorianCalendar(y, mo - 1, d)
        }
        // ISO-Datum mit Uhrzeit, sonst reines Datum; Parse-Fehler ergeben null.
        return runCatching {
            val ms = runCatching { SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.GERMAN).parse(t) }.getOrNull()?.time
                ?: SimpleDateFormat("yyyy-MM-dd", Locale.GERMAN).parse(t)?.time
            // The parsed instant is placed in a calendar using the default time zone.
            ms?.let { GregorianCalendar.getInstance().apply { timeInMillis = it } }
        }.getOrNull()
    }
}
