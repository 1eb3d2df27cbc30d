/*
 * Decides which club members may play for a team and arranges the eligible ones into ordered,
 * rated groups for a lineup editor. Birth dates are parsed into calendars, and a member's age in
 * the season's reference year is mapped to a youth bracket code; league names fill in a team's age
 * group and gender when none is configured. isEligibleForTeam combines the activity, gender and
 * bracket checks; buildLineupGroups filters by it, buckets members by bracket, sorts each bucket
 * by rating and then name, and puts the team's own bracket first. All functions are stateless and
 * share no data.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.models.Member
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

object TeamEditorLineupLogic {

    fun seasonReferenceYearFromLabel(seasonLabel: String): Int {
        val t = seasonLabel.trim()
        // The full-year form must be tried first: the two-digit pattern would also match inside
        // "2023/2024" and yield 2020. "2023/24" keeps the century of the first year (2000 + 24 =
        // 2024), and a label with no four-digit year falls back to the current year.
        Regex("(\\d{4})\\s*/\\s*(\\d{4})").find(t)?.let { return it.groupValues[2].toInt() }
        Regex("(\\d{4})\\s*/\\s*(\\d{2})").find(t)?.let {
            val a = it.groupValues[1].toInt()
            val b = it.groupValues[2].toInt()
            return (a / 100) * 100 + b
        }
        Regex("(\\d{4})").find(t)?.let { return it.groupValues[1].toInt() }
        return GregorianCalendar().get(Calendar.YEAR)
    }

    /**
     * Accepts "yyyy-MM-dd" or day-first "d.M.yyyy"; null, blank or any other form gives null.
     * Months are decremented because Calendar months are zero-based, and a default
     * GregorianCalendar is lenient, so an out-of-range day or month rolls over instead of failing.
     */
    fun parseBirthCalendar(value: String?): Calendar? {
        if (value.isNullOrBlank()) return null
        val v = value.trim()
        val iso = Regex("""^(\d{4})-(\d{2})-(\d{2})$""").find(v)
        if (iso != null) {
            val y = iso.groupValues[1].toInt()
            val m = iso.groupValues[2].toInt() - 1
            val d = iso.groupValues[3].toInt()
            return GregorianCalendar(y, m, d)
        }
        val mdy = Regex("""^(\d{1,2})\.(\d{1,2})\.(\d{4})$""").find(v)
        if (mdy != null) {
            val d = mdy.groupValues[1].toInt()
            val m = mdy.groupValues[2].toInt() - 1
            val y = mdy.groupValues[3].toInt()
            return GregorianCalendar(y, m, d)
        }
        return null
    }

    fun memberActualAge(member: Member, today: Calendar = GregorianCalendar()): Int? {
        val birth = parseBirthCalendar(member.birthDate) ?: return null
        var age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
        // Month and day are folded into one key (month * 100 + day), so a key of 514 today against
        // a birthday key of 515 means the birthday hasn't come yet and one year is removed.
        val todayMd = today.get(Calendar.MONTH) * 100 + today.get(Calendar.DAY_OF_MONTH)
        val birthMd = birth.get(Calendar.MONTH) * 100 + birth.get(Calendar.DAY_OF_MONTH)
        if (todayMd < birthMd) age--
        return age
    }

    fun memberSeasonAge(member: Member, seasonLabel: String): Int? {
        val birth = parseBirthCalendar(member.birthDate) ?: return null
        val seasonYear = seasonReferenceYearFromLabel(seasonLabel)
        // Month and day are ignored here: birth year 2010 with season "2024/25" gives 2025 - 2010
        // = 15, whatever the birthday.
        return seasonYear - birth.get(Calendar.YEAR)
    }

    fun memberAgeGroupCode(member: Member, seasonLabel: String): String {
        val age = memberSeasonAge(member, seasonLabel) ?: return "unknown"
        // Each bracket is named by its upper bound: age 12 gives J13, 19 gives J19 and 20 gives
        // adult.
        return when {
            age <= 11 -> "J11"
            age <= 13 -> "J13"
            age <= 15 -> "J15"
            age <= 17 -> "J17"
            age <= 19 -> "J19"
            else -> "adult"
        }
    }

    fun parseLeagueAgeGroupCode(leagueName: String?): String {
        val n = leagueName.orEmpty()
        // An "M" prefix is rewritten to "J", so "M15" and "J15" give the same code; the match is
        // case-insensitive and may appear anywhere in the name.
        Regex("([JM])(\\d{1,2})", RegexOption.IGNORE_CASE).find(n)?.let {
            return "J${it.groupValues[2]}"
        }
        Regex("(?:jugend|mädchen)\\s*(\\d{1,2})", RegexOption.IGNORE_CASE).find(n)?.let {
            return "J${it.groupValues[1]}"
        }
        return "adult"
    }

    fun parseLeagueGenderCode(leagueName: String?): String {
        val n = leagueName.orEmpty().lowercase(Locale.ROOT)
        return if (Regex("(frauen|damen|mädchen|girls|women)").containsMatchIn(n)) "female" else "open"
    }

    fun configuredTeamAgeGroup(teamAgeGroup: String?, leagueName: String?): String {
        val v = teamAgeGroup
        // A non-blank configured value always wins; the league name is only the fallback, and
        // configuredTeamGender follows the same rule.
        if (!v.isNullOrBlank()) return v
        return parseLeagueAgeGroupCode(leagueName)
    }

    fun configuredTeamGender(teamGender: String?, leagueName: String?): String {
        val v = teamGender
        if (!v.isNullOrBlank()) return v
        return parseLeagueGenderCode(leagueName)
    }

    fun isFemaleEligible(member: Member, teamGender: String): Boolean {
        // Only teams marked "female" restrict gender; any other value accepts every member.
        if (teamGender != "female") return true
        return member.gender == "female"
    }

    fun isEligibleForTeam(
        member: Member,
        teamAgeGroup: String,
        teamGender: String,
        seasonLabel: String,
    ): Boolean {
        if (!member.active) return false
        if (!isFemaleEligible(member, teamGender)) return false
        val age = memberAgeGroupCode(member, seasonLabel)
        // A member without a usable birth date is never eligible, even for adult teams.
        if (age == "unknown") return false
        if (teamAgeGroup == "adult") {
            val actual = memberActualAge(member)
            // An adult team admits anyone who is 18 by actual age; younger members need a release
            // or reserve approval.
            if (actual != null && actual >= 18) return true
            return member.adultReleaseApproved == true || member.adultReserveApproved == true
        }
        // Members may play up but not down: a J13 member fits a J15 team (index 1 <= 2), but a J17
        // member does not. Team codes outside this list reject everyone.
        val order = listOf("J11", "J13", "J15", "J17", "J19")
        val memberIdx = order.indexOf(age)
        val teamIdx = order.indexOf(teamAgeGroup)
        if (memberIdx < 0 || teamIdx < 0) return false
        return memberIdx <= teamIdx
    }

    fun lineupRatingValue(member: Member): Double {
        // A missing or non-positive rating becomes negative infinity, so a descending sort puts it
        // last and the gap check skips it.
        val q = member.qttr ?: return Double.NEGATIVE_INFINITY
        if (q <= 0) return Double.NEGATIVE_INFINITY
        return q.toDouble()
    }

    fun lineupRatingLabel(member: Member): String {
        val q = member.qttr ?: return "–"
        if (q <= 0) return "–"
        return q.toString()
    }

    fun eligibilityLabel(member: Member, teamAgeGroup: String, seasonLabel: String): String {
        val age = memberAgeGroupCode(member, seasonLabel)
        // Only a youth member on an adult team gets a release tag; without either approval flag
        // the label is still "OK".
        val needsRelease = teamAgeGroup == "adult" && age != "adult"
        if (!needsRelease) return "OK"
        val hasRelease = member.adultReleaseApproved == true
        val hasReserve = member.adultReserveApproved == true
        if (hasRelease && hasReserve) return "Erw.+Reserve"
        if (hasRelease) return "Erw.Freigabe"
        if (hasReserve) return "Reserve"
        return "OK"
    }

    data class MemberDisplay(
        val member: Member,
        val lineupRatingLabel: String,
        val memberAgeGroupLabel: String,
        val eligibilityLabel: String,
    )

    data class LineupGroup(
        val code: String,
        val label: String,
        val members: List<MemberDisplay>,
    )

    fun buildLineupGroups(
        members: List<Member>,
        teamAgeGroup: String,
        teamGender: String,
        seasonLabel: String,
        labelAdults: String,
        labelUnknown: String,
    ): List<LineupGroup> {
        /**
         * Despite the name, this list is only filtered; the sorting happens per group below.
         */
        val sorted = members.filter { isEligibleForTeam(it, teamAgeGroup, teamGender, seasonLabel) }
        if (sorted.isEmpty()) return emptyList()
        val groupOrder = if (teamAgeGroup == "adult") {
            listOf("adult", "J19", "J17", "J15", "J13", "J11", "unknown")
        } else {
            // A youth team lists its own bracket first, then the other brackets from oldest to
            // youngest, and "unknown" last.
            listOf(teamAgeGroup) + listOf("J19", "J17", "J15", "J13", "J11").filter { it != teamAgeGroup } + "unknown"
        }
        // Primary code always first
        val ordered = if (groupOrder.contains(teamAgeGroup)) {
            // Moves the team's code to the front when it is in the list; otherwise the order stays
            // unchanged.
            listOf(teamAgeGroup) + groupOrder.filter { it != teamAgeGroup }
        } else {
            groupOrder
        }
        fun ageLabel(code: String): String = when (code) {
            "adult" -> labelAdults
            "unknown" -> labelUnknown
            else -> code
        }
        /**
         * The map's insertion order does not matter, because the output follows the ordered list.
         */
        val byCode = LinkedHashMap<String, MutableList<MemberDisplay>>()
        for (m in sorted) {
            val code = memberAgeGroupCode(m, seasonLabel)
            val display = MemberDisplay(
                member = m,
                lineupRatingLabel = lineupRatingLabel(m),
                memberAgeGroupLabel = ageLabel(code),
                eligibilityLabel = eligibilityLabel(m, teamAgeGroup, seasonLabel),
            )
            byCode.getOrPut(code) { mutableListOf() }.add(display)
        }
        for (list in byCode.values) {
            // Sorts by rating, highest first, then by last name and first name, ignoring case, so
            // unrated members end up in alphabetical order at the bottom.
            list.sortWith(
                compareByDescending<MemberDisplay> { lineupRatingValue(it.member) }
                    .thenBy { it.member.lastName.lowercase() }
                    .thenBy { it.member.firstName.lowercase() },
            )
        }
        return ordered.mapNotNull { code ->
            val list = byCode[code] ?: return@mapNotNull null
            // Brackets with no eligible members produce no group.
            if (list.isEmpty()) null else LineupGroup(code, ageLabel(code), list)
        }
    }

    /** Returns a message when a player is rated more than 30 points above the player placed before, else null. */
    fun lineupGapViolationMessage(
        selectedOrdered: List<Member>,
        template: (lower: String, higher: String) -> String,
    ): String? {
        // Compares each adjacent pair in order; with zero or one player there are no pairs, and
        // the result is null.
        for (i in 0 until selectedOrdered.size - 1) {
            val higher = selectedOrdered[i]
            val lower = selectedOrdered[i + 1]
            val rHigher = lineupRatingValue(higher)
            val rLower = lineupRatingValue(lower)
            // A pair with an unrated player is skipped, so it can never cause a violation.
            if (!rHigher.isFinite() || !rLower.isFinite()) continue
            // Only the first violation is reported: 1520 below 1500 passes, while 1531 below 1500
            // fails.
            if (rLower > rHigher + 30.0) {
                // Trimming keeps a missing first or last name from leaving a stray space.
                val lowerName = "${lower.firstName} ${lower.lastName}".trim()
                val upperName = "${higher.firstName} ${higher.lastName}".trim()
                return template(lowerName, upperName)
            }
        }
        return null
    }
}
