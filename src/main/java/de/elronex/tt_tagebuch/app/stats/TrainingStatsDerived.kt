package de.elronex.tt_tagebuch.app.stats

import de.elronex.tt_tagebuch.shared.api.models.TrainingStatsDay
import de.elronex.tt_tagebuch.shared.api.models.TrainingStatsMember
import de.elronex.tt_tagebuch.shared.api.models.TrainingStatsMemberDistribution
import de.elronex.tt_tagebuch.shared.api.models.TrainingStatsMonthlyTrend
import de.elronex.tt_tagebuch.shared.api.models.TrainingStatsWeekdayBucket

import java.time.DayOfWeek
import java.time.LocalDate
import java.util.Locale

object TrainingStatsDerived {
    /**
     * Keeps only the first ten characters, so a date-time string such as "yyyy-MM-ddTHH:mm:ss" is
     * read as its date part. Null, blank or unparseable input yields null instead of throwing.
     */
    fun parseLocalDate(dateStr: String?): LocalDate? {
        if (dateStr.isNullOrBlank()) return null
        val iso = dateStr.trim().take(10)
        return runCatching { LocalDate.parse(iso) }.getOrNull()
    }

    /** DayOfWeek → JS-like index (0 = Sonntag … 6 = Samstag). */
    fun jsWeekdayIndex(dateStr: String): Int {
        // A date that cannot be parsed gets index 0, which is the same index as Sunday. Weekday
        // filtering and weekday grouping therefore treat such days as Sundays.
        val date = parseLocalDate(dateStr) ?: return 0
        return when (date.dayOfWeek) {
            DayOfWeek.SUNDAY -> 0
            DayOfWeek.MONDAY -> 1
            DayOfWeek.TUESDAY -> 2
            DayOfWeek.WEDNESDAY -> 3
            DayOfWeek.THURSDAY -> 4
            DayOfWeek.FRIDAY -> 5
            DayOfWeek.SATURDAY -> 6
        }
    }

    /**
     * Produces day.month.year with the day and month zero-padded to two digits. The "-" marker for
     * a missing or unparseable date is turned back into an empty cell by buildMembersCsv.
     */
    fun formatDateGerman(dateStr: String?): String {
        val date = parseLocalDate(dateStr) ?: return "-"
        return String.format(Locale.GERMAN, "%02d.%02d.%d", date.dayOfMonth, date.monthValue, date.year)
    }

    /**
     * Looks up weekdayDe by the 0..6 index from jsWeekdayIndex; an index with no entry yields an
     * empty string.
     */
    fun weekdayGerman(dateStr: String): String = weekdayDe.getOrElse(jsWeekdayIndex(dateStr)) { "" }

    /**
     * Counts whole years up to today's system date and takes one off while this year's birthday is
     * still ahead. Example: born on day 20 of month 6, today day 10 of month 6 gives monthDiff 0
     * and 10 < 20, so age is decremented. The result changes as time passes.
     */
    fun ageFromBirthDate(birthDate: String?): Int? {
        val birth = parseLocalDate(birthDate) ?: return null
        val today = LocalDate.now()
        var age = today.year - birth.year
        val monthDiff = today.monthValue - birth.monthValue
        if (monthDiff < 0 || (monthDiff == 0 && today.dayOfMonth < birth.dayOfMonth)) {
            age--
        }
        return age
    }

    fun trainingDaysByWeekday(
        trainingDays: List<TrainingStatsDay>,
        selectedWeekday: String,
    ): List<TrainingStatsDay> {
        // For "all" or a non-numeric selection the list comes back unchanged. Otherwise the
        // selection is compared with the 0..6 index from jsWeekdayIndex.
        if (selectedWeekday == "all") return trainingDays
        val idx = selectedWeekday.toIntOrNull() ?: return trainingDays
        return trainingDays.filter { jsWeekdayIndex(it.date) == idx }
    }

    /** Teilnehmer für gewählten Trainingstag; `null` = alle Mitglieder verwenden. */
    fun trainingDayParticipantIds(
        allTrainingDays: List<TrainingStatsDay>,
        trainingDayId: String,
    ): Set<Int>? {
        // There are three outcomes. Null means no participant filter, and filteredMembers then
        // keeps all members. An id matching no day gives an empty set, which leaves
        // filteredMembers empty. Otherwise the result holds the ids of that day's participants.
        if (trainingDayId == "all") return null
        val day = allTrainingDays.firstOrNull { it.id.toString() == trainingDayId } ?: return emptySet()
        return day.participants.map { it.id }.toSet()
    }

    fun filteredMembers(
        members: List<TrainingStatsMember>,
        selectedTrainingGroup: String,
        participantIds: Set<Int>?,
    ): List<TrainingStatsMember> {
        // The group filter runs first and then the participant filter. Group ids are compared by
        // their string form, so the selection must equal tg.id.toString().
        var list = members
        if (selectedTrainingGroup != "all") {
            list = list.filter { member ->
                member.trainingGroups.any { it.id.toString() == selectedTrainingGroup }
            }
        }
        if (participantIds != null) {
            list = list.filter { it.id in participantIds }
        }
        return list
    }

    fun filteredTrainingDays(
        daysByWeekday: List<TrainingStatsDay>,
        selectedTrainingDay: String,
    ): List<TrainingStatsDay> {
        // Days match when the string form of their id equals the selection, so an unknown id gives
        // an empty list.
        if (selectedTrainingDay == "all") return daysByWeekday
        return daysByWeekday.filter { it.id.toString() == selectedTrainingDay }
    }

    fun filteredOverview(
        filteredTrainingDays: List<TrainingStatsDay>,
        filteredMembers: List<TrainingStatsMember>,
    ): FilteredOverview {
        // Example: three days with 10, 12 and 8 participants and 20 members give a total of 30.
        // The average is 10.0 and the attendance rate is 30 / (20 * 3) * 100 = 50.0. The guards
        // return 0.0 instead of dividing by zero when either list is empty.
        val totalParticipations = filteredTrainingDays.sumOf { it.participantCount }
        val averagePerTraining = if (filteredTrainingDays.isNotEmpty()) {
            totalParticipations.toDouble() / filteredTrainingDays.size
        } else {
            0.0
        }
        val attendanceRate = if (filteredMembers.isNotEmpty() && filteredTrainingDays.isNotEmpty()) {
            (totalParticipations.toDouble() / (filteredMembers.size * filteredTrainingDays.size)) * 100.0
        } else {
            0.0
        }
        // This is null when there are no days. On a tie the first day in list order wins.
        val bestTraining = filteredTrainingDays.maxByOrNull { it.participantCount }
        return FilteredOverview(
            totalParticipations,
            averagePerTraining,
            attendanceRate,
            bestTraining,
        )
    }

    fun filteredMonthlyTrend(filteredTrainingDays: List<TrainingStatsDay>): List<TrainingStatsMonthlyTrend> {
        // Per-month accumulator, keyed by "yyyy-MM"
        class Acc(val label: String, var trainingCount: Int, var participantCount: Int)

        // The key pads the month to two digits, so sorting the keys as strings puts months in
        // chronological order, e.g. "-02" before "-10".
        val monthly = LinkedHashMap<String, Acc>()
        for (day in filteredTrainingDays) {
            /**
             * Days whose date cannot be parsed are left out of the monthly trend, unlike the
             * weekday stats, which put them at index 0.
             */
            val date = parseLocalDate(day.date) ?: continue
            val key = "${date.year}-${date.monthValue.toString().padStart(2, '0')}"
            val label = "${date.monthValue.toString().padStart(2, '0')}.${date.year}"
            /**
             * The accumulator is created when a month is first seen and keeps the label built at
             * that time.
             */
            monthly.getOrPut(key) { Acc(label = label, trainingCount = 0, participantCount = 0) }.apply {
                trainingCount += 1
                participantCount += day.participantCount
            }
        }
        return monthly.entries.sortedBy { it.key }.map { (key, v) ->
            TrainingStatsMonthlyTrend(
                key = key,
                label = v.label,
                trainingCount = v.trainingCount,
                participantCount = v.participantCount,
                averagePerTraining = if (v.trainingCount > 0) {
                    // Each accumulator is created together with its first count, so trainingCount
                    // is at least 1 here.
                    v.participantCount.toDouble() / v.trainingCount
                } else {
                    0.0
                },
            )
        }
    }

    fun filteredWeekdayStats(filteredTrainingDays: List<TrainingStatsDay>): List<TrainingStatsWeekdayBucket> {
        // Each array holds the training count at [0] and the summed participants at [1] for one
        // weekday index.
        val perDay = LinkedHashMap<Int, IntArray>()
        for (day in filteredTrainingDays) {
            val idx = jsWeekdayIndex(day.date)
            val row = perDay.getOrPut(idx) { intArrayOf(0, 0) }
            row[0] += 1
            row[1] += day.participantCount
        }
        // Sorting by index puts Sunday (0) first. Only weekdays that actually occur produce a
        // bucket.
        return perDay.entries.sortedBy { it.key }.map { (weekday, counts) ->
            TrainingStatsWeekdayBucket(
                weekday = weekdayDe[weekday],
                weekdayIndex = weekday,
                trainingCount = counts[0],
                participantCount = counts[1],
                averageParticipants = if (counts[0] > 0) counts[1].toDouble() / counts[0] else 0.0,
            )
        }
    }

    fun filteredMemberDistribution(members: List<TrainingStatsMember>): TrainingStatsMemberDistribution {
        // Rates are compared as fractions: 0.75 or more is high, 0.4 up to below 0.75 is medium,
        // and above 0 up to below 0.4 is low. Inactive is counted from a participation count of
        // zero, separately from the rate checks.
        val high = members.count { it.participationRate12Months >= 0.75 }
        val medium = members.count { it.participationRate12Months >= 0.4 && it.participationRate12Months < 0.75 }
        val low = members.count { it.participationRate12Months > 0 && it.participationRate12Months < 0.4 }
        val inactive = members.count { it.participation12Months == 0 }
        return TrainingStatsMemberDistribution(high, medium, low, inactive)
    }

    fun groupPerformance(filteredMembers: List<TrainingStatsMember>): List<GroupPerformanceRow> {
        // A member in several groups is added to every one of them, so the member counts of all
        // rows can sum to more than filteredMembers.size. Members without any group are pooled
        // under "ohne-gruppe".
        val groupMap = LinkedHashMap<String, GroupAgg>()
        for (member in filteredMembers) {
            if (member.trainingGroups.isEmpty()) {
                val key = "ohne-gruppe"
                val agg = groupMap.getOrPut(key) { GroupAgg(name = "Ohne Trainingsgruppe") }
                agg.memberCount += 1
                agg.totalParticipations12Months += member.participation12Months
                agg.participationRateSum += member.participationRate12Months
            } else {
                for (tg in member.trainingGroups) {
                    val key = tg.id.toString()
                    val agg = groupMap.getOrPut(key) { GroupAgg(name = tg.name) }
                    agg.memberCount += 1
                    agg.totalParticipations12Months += member.participation12Months
                    agg.participationRateSum += member.participationRate12Months
                }
            }
        }
        // Every aggregate has at least one member. The averaged rate sum is scaled to a percent,
        // and rows are ordered by average participations, highest first, with ties keeping
        // first-seen order.
        return groupMap.values.map { agg ->
            val n = agg.memberCount
            GroupPerformanceRow(
                name = agg.name,
                memberCount = n,
                averageParticipations12Months = if (n > 0) agg.totalParticipations12Months.toDouble() / n else 0.0,
                averageAttendanceRate12Months = if (n > 0) (agg.participationRateSum / n) * 100.0 else 0.0,
            )
        }.sortedByDescending { it.averageParticipations12Months }
    }

    fun ageGroupStats(filteredMembers: List<TrainingStatsMember>): List<AgeGroupStatRow> {
        data class Bucket(
            val label: String,
            val match: (Int?) -> Boolean,
            var memberCount: Int = 0,
            var totalP12: Int = 0,
        )

        // firstOrNull checks the buckets in this order. A null age, from a missing or unparseable
        // birth date, matches no bucket, so that member is skipped.
        val buckets = listOf(
            Bucket("U7", { age -> age != null && age <= 6 }),
            Bucket("U9", { age -> age != null && age in 7..8 }),
            Bucket("U11", { age -> age != null && age in 9..10 }),
            Bucket("U13", { age -> age != null && age in 11..12 }),
            Bucket("U15", { age -> age != null && age in 13..14 }),
            Bucket("U19", { age -> age != null && age in 15..18 }),
            Bucket("Erwachsene", { age -> age != null && age >= 19 }),
        )
        for (member in filteredMembers) {
            val age = ageFromBirthDate(member.birthDate)
            val bucket = buckets.firstOrNull { it.match(age) } ?: continue
            bucket.memberCount++
            bucket.totalP12 += member.participation12Months
        }
        // All seven buckets are returned even when empty, with an average of 0.0.
        return buckets.map { b ->
            val n = b.memberCount
            AgeGroupStatRow(
                group = b.label,
                memberCount = n,
                avgParticipations12Months = if (n > 0) b.totalP12.toDouble() / n else 0.0,
            )
        }
    }

    /**
     * Each option is an (id, name) pair, and the first name seen for an id is kept. Options are
     * ordered by lowercased name.
     */
    fun trainingGroupOptions(members: List<TrainingStatsMember>): List<Pair<String, String>> {
        val map = LinkedHashMap<String, String>()
        for (member in members) {
            for (tg in member.trainingGroups) {
                val id = tg.id.toString()
                if (id !in map) map[id] = tg.name
            }
        }
        return map.entries.map { it.key to it.value }.sortedBy { it.second.lowercase(Locale.GERMAN) }
    }

    fun sortedMembers(
        members: List<TrainingStatsMember>,
        sortField: String,
        sortDirectionAsc: Boolean,
    ): List<TrainingStatsMember> {
        // An unknown sortField returns the list in its input order. The name sort compares
        // lowercased "first last" strings by character code and reverses the result for descending
        // order.
        return when (sortField) {
            "name" -> members.sortedWith { a, b ->
                val cmp = "${a.firstName} ${a.lastName}".lowercase(Locale.GERMAN)
                    .compareTo("${b.firstName} ${b.lastName}".lowercase(Locale.GERMAN))
                if (sortDirectionAsc) cmp else -cmp
            }
            "participation3Months" -> numericSort(members, sortDirectionAsc) { it.participation3Months }
            "participation12Months" -> numericSort(members, sortDirectionAsc) { it.participation12Months }
            "participationTotal" -> numericSort(members, sortDirectionAsc) { it.participationTotal }
            "lastTrainingTs" -> numericSort(members, sortDirectionAsc) { it.lastTrainingTs }
            else -> members
        }
    }

    /**
     * Each selector value is converted to Double so that Int and Long fields are compared the same
     * way. sortedBy and sortedByDescending keep equal elements in input order.
     */
    private fun numericSort(
        members: List<TrainingStatsMember>,
        asc: Boolean,
        selector: (TrainingStatsMember) -> Number,
    ): List<TrainingStatsMember> {
        return if (asc) {
            members.sortedBy { selector(it).toDouble() }
        } else {
            members.sortedByDescending { selector(it).toDouble() }
        }
    }

    private fun escapeCsvField(value: String): String {
        // A field containing a semicolon, a quote or a line break is wrapped in quotes with inner
        // quotes doubled, e.g. a"b becomes "a""b". Numeric and date columns are not passed through
        // here.
        if (value.any { it == ';' || it == '"' || it == '\n' || it == '\r' }) {
            return "\"${value.replace("\"", "\"\"")}\""
        }
        return value
    }

    fun buildMembersCsv(members: List<TrainingStatsMember>): String {
        // The header order must match the column order built for each member below.
        val header = listOf(
            "Vorname",
            "Nachname",
            "TTR",
            "QTTR",
            "Geburtsdatum",
            "Teilnahmen 12M",
            "Teilnahmen 3M",
            "Teilnahmen gesamt",
            "Quote 12M",
            "Letztes Training",
            "Trainingsgruppen",
        ).joinToString(";")
        // The rate is written with four decimals and a German decimal comma, e.g. 0.5 becomes
        // "0,5000", which does not collide with the semicolon delimiter.
        val lines = members.map { member ->
            listOf(
                escapeCsvField(member.firstName),
                escapeCsvField(member.lastName),
                member.ttr?.toString() ?: "",
                member.qttr?.toString() ?: "",
                formatDateGerman(member.birthDate).let { if (it == "-") "" else it },
                member.participation12Months.toString(),
                member.participation3Months.toString(),
                member.participationTotal.toString(),
                String.format(Locale.GERMAN, "%.4f", member.participationRate12Months),
                formatDateGerman(member.lastTraining).let { if (it == "-") "" else it },
                escapeCsvField(member.trainingGroups.joinToString(", ") { it.name }),
            ).joinToString(";")
        }
        // Lines are joined with "\n" and no trailing newline, and the header is the only line when
        // members is empty.
        return (listOf(header) + lines).joinToString("\n")
    }
}
