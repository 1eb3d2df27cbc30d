/*
 * Works out season years and age-class cutoff dates, and sorts members into exactly one youth
 * class or adult by birth date. Each class number maps to a 1 January cutoff counted back from the
 * season start. The filter check builds on that class and adds a female-gender test for keys
 * starting with M. An unusable birth date gives no age and no class.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.models.Member
import java.time.LocalDate
import java.time.Period
import java.time.ZoneId

/**
 * Startjahr der laufenden Saison: ab August das aktuelle Jahr, sonst das Vorjahr.
 */
fun getSeasonStartYearFromDateToday(zone: ZoneId = ZoneId.systemDefault()): Int {
    val d = LocalDate.now(zone)
    val m = d.monthValue
    val y = d.year
    // A date in July 2025 gives 2024; from 1 August 2025 on, it gives 2025.
    return if (m >= 8) y else y - 1
}

/** z. B. Start 2025 → `"2025/26"`. */
fun formatSeasonSlash(seasonStartYear: Int): String {
    val y2 = seasonStartYear + 1
    val last = y2.toString().takeLast(2)
    return "$seasonStartYear/$last"
}

/** Altersstichtag einer Klasse: 1. Januar des Jahres Saisonstart − (Klasse − 1). */
fun getStichtagDate(seasonStartYear: Int, classNum: Int): LocalDate {
    // Season 2025 with class 11 gives 2015-01-01; higher classes reach further back.
    return LocalDate.of(seasonStartYear - (classNum - 1), 1, 1)
}

private fun parseBirth(member: Member): LocalDate? {
    val raw = member.birthDate?.trim() ?: return null
    if (raw.isEmpty()) return null
    // Only the first ten characters are parsed, so a timestamp such as 2010-05-03T08:00 still
    // yields its date. Text that cannot be parsed gives null instead of throwing.
    val prefix = raw.take(10)
    return runCatching { LocalDate.parse(prefix) }.getOrNull()
}

/** Geburtsdatum als Kalenderdatum (gleiche Logik wie die TT-Stichtage). */
fun memberBirthLocalDate(member: Member): LocalDate? = parseBirth(member)

fun memberAgeYears(member: Member, today: LocalDate = LocalDate.now()): Int? {
    val b = parseBirth(member) ?: return null
    return Period.between(b, today).years
}

fun isFemaleGenderMember(member: Member): Boolean = member.gender?.trim()?.lowercase() == "female"

private fun stichtagEpochDay(seasonStartYear: Int, classNum: Int): Long {
    return getStichtagDate(seasonStartYear, classNum).toEpochDay()
}

/** Liefert null, wenn kein gültiges Geburtsdatum vorliegt. */
fun getExclusiveJugendClass(member: Member, seasonStartYear: Int): String? {
    val bd = parseBirth(member) ?: return null
    val t = bd.toEpochDay()
    val b9 = stichtagEpochDay(seasonStartYear, 9)
    val b11 = stichtagEpochDay(seasonStartYear, 11)
    val b13 = stichtagEpochDay(seasonStartYear, 13)
    val b15 = stichtagEpochDay(seasonStartYear, 15)
    val b19 = stichtagEpochDay(seasonStartYear, 19)

    // For season 2025 the cutoffs fall in 2017 (J9), 2015, 2013, 2011 and 2007 (J19). A birth on
    // 2014-06-01 lies between the J13 and J11 cutoffs and gets J13, and one before 2007 gets
    // adult.
    if (t < b19) return "adult"
    if (t >= b9) return "J9"
    if (t >= b11 && t < b9) return "J11"
    if (t >= b13 && t < b11) return "J13"
    if (t >= b15 && t < b13) return "J15"
    if (t >= b19 && t < b15) return "J19"
    return "adult"
}

/**
 * Passt der Filtercode zum Mitglied.
 * - `adult` / `J9` … / `M15` …
 * - `range` / leer: immer wahr (kein Zusatzfilter).
 */
fun memberMatchesTtAgeClass(member: Member, filterKey: String, seasonStartYear: Int): Boolean {
    val key = filterKey
    if (key.isEmpty() || key == "range") return true
    val ex = getExclusiveJugendClass(member, seasonStartYear) ?: return false
    if (key == "adult") return ex == "adult"
    if (!key.startsWith("J") && !key.startsWith("M")) return true
    // Classes are exclusive, so M15 matches only a female member whose own class is J15, not a
    // younger one.
    if (key.startsWith("M")) {
        if (!isFemaleGenderMember(member)) return false
        val rest = key.substring(1)
        return ex == "J$rest"
    }
    return ex == key
}
