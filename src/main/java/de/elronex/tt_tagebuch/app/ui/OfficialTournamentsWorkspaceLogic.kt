/*
 * Turns official-tournament API data into the lists, labels and counts a tournament workspace
 * screen shows, as pure functions. Participation lives in a map keyed by "competitionId-memberId"
 * strings from participationKey. buildParticipationMapFromApi fills that map, and the summaries,
 * member rows, participant tables and results read it back through getParticipation or by
 * splitting the keys. Tournament dates, registration deadlines and club-history ranges are parsed
 * via OfficialTournamentEligibility.parseDateFlexible or the local pattern parser, then compared
 * with today's local midnight or the current time. Name ordering everywhere uses one shared German
 * collator, the only shared state.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.util.OfficialTournamentEligibility
import de.elronex.tt_tagebuch.shared.api.models.Member
import de.elronex.tt_tagebuch.shared.api.models.OfficialCompetitionMemberStateDto
import de.elronex.tt_tagebuch.shared.api.models.OfficialParsedCompetitionDto
import de.elronex.tt_tagebuch.shared.api.models.OfficialParsedDataDto
import de.elronex.tt_tagebuch.shared.api.models.OfficialParsedTournamentEnvelopeDto
import de.elronex.tt_tagebuch.shared.api.models.OfficialParticipationBucketDto
import de.elronex.tt_tagebuch.shared.api.models.OfficialParticipationEntryDto
import de.elronex.tt_tagebuch.shared.api.models.OfficialTournamentListRowDto

import java.text.Collator
import java.time.LocalDate
import java.time.ZoneId
import java.util.Calendar
import java.util.Locale

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull

/**
 * Primary strength compares base letters only, so letter case and accents do not change the order
 * of names or competitions.
 */
private val collator = Collator.getInstance(Locale.GERMAN).apply { strength = Collator.PRIMARY }

/**
 * Key format shared by every map lookup here: competition 12 and member 345 give "12-345".
 * participantsRows and resultsRows split keys of this form back apart on the dash.
 */
fun participationKey(competitionId: Int, memberId: Int) = "$competitionId-$memberId"

/**
 * Two DTOs for the same competition and member map to the same key, so the later one overwrites
 * the earlier.
 */
fun buildParticipationMapFromApi(entries: List<OfficialCompetitionMemberStateDto>): Map<String, ParticipationState> {
    val m = mutableMapOf<String, ParticipationState>()
    entries.forEach { dto ->
        m[participationKey(dto.competitionId, dto.memberId)] =
            ParticipationState(dto.wants, dto.registered, dto.participated, dto.placement)
    }
    return m
}

/**
 * Takes Any so callers can pass Int ids or the String ids split out of keys; both interpolate to
 * the same key text. A missing entry yields an all-false state with no placement, so callers never
 * get null.
 */
fun getParticipation(map: Map<String, ParticipationState>, competitionId: Any, memberId: Any): ParticipationState =
    map["${competitionId}-${memberId}"] ?: ParticipationState(false, false, false, null)

/**
 * A null event date becomes an empty string, which tournamentDateRange treats as having no dates.
 */
fun tournamentListRawDate(tournament: OfficialTournamentListRowDto): String =
    (tournament.eventDate ?: "").trim()

/**
 * Each pattern match in the raw date text is parsed on its own and unparsable pieces are dropped.
 * The earliest and latest parsed dates become start and end, so a single parsable date fills both
 * halves with that same date.
 */
fun tournamentDateRange(tournament: OfficialTournamentListRowDto): Pair<Calendar?, Calendar?> {
    val raw = tournamentListRawDate(tournament)
    if (raw.isEmpty()) return Pair(null, null)
    val dates = Regex("")
        .findAll(raw)
        .mapNotNull { OfficialTournamentEligibility.parseDateFlexible(it.value) }
        .sortedBy { it.timeInMillis }
        .toList()
    if (dates.isEmpty()) return Pair(null, null)
    return Pair(dates.first(), dates.last())
}

/**
 * The currently selected tournament is labelled active before any date is looked at.
 */
fun tournamentListStatus(selectedId: Int?, tournament: OfficialTournamentListRowDto): TournamentListStatus {
    if (selectedId != null && selectedId == tournament.id) {
        return TournamentListStatus("Aktiv", "is-active")
    }
    val range = tournamentDateRange(tournament)
    // The end date is preferred, falling back to the start; with neither, the label is empty and
    // neutral.
    val end = range.second ?: range.first ?: return TournamentListStatus("", "is-neutral")
    // Compared with today's local midnight, so only an end earlier than that midnight counts as
    // past, and anything from midnight on counts as upcoming.
    val today = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
    return if (end.timeInMillis < today.timeInMillis) {
        TournamentListStatus("Vergangen", "is-past")
    } else {
        TournamentListStatus("Kommend", "is-upcoming")
    }
}

/**
 * Applies a recency window, then a text or date search, and finally orders the survivors newest
 * first by end date, or by start when there is no end.
 */
fun filterTournamentList(
    list: List<OfficialTournamentListRowDto>,
    tournamentSearch: String,
    showOlderTournaments: Boolean,
    selectedTournamentId: Int?,
): List<OfficialTournamentListRowDto> {
    val q = tournamentSearch.trim().lowercase()
    // When the whole query parses as a date, the search becomes a date-in-range test instead of a
    // text match.
    val parsedQueryDate = if (q.isNotEmpty()) OfficialTournamentEligibility.parseDateFlexible(q) else null
    val today = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
    // Tournaments that ended up to 14 days ago are still listed
    val recentCutoffMs = Calendar.getInstance().apply {
        // Starts from today's midnight so the cutoff is also a midnight; with today on the 20th of
        // a month, the cutoff is midnight on the 6th.
        timeInMillis = today.timeInMillis
        add(Calendar.DAY_OF_MONTH, -14)
    }.timeInMillis

    return list.filter { tournament ->
        val selected = selectedTournamentId != null && selectedTournamentId == tournament.id
        val range = tournamentDateRange(tournament)
        val end = range.second ?: range.first
        // Tournaments without any parsable date are never hidden by the window.
        val withinRecentWindow = showOlderTournaments || end == null || end.timeInMillis >= recentCutoffMs
        // The selected tournament stays listed even when it is older than the window.
        if (!withinRecentWindow && !selected) return@filter false
        if (q.isNotEmpty()) {
            if (parsedQueryDate == null) {
                // Text search looks in the title and the raw date text together, both lowercased
                // like the query.
                val merged = listOfNotNull(tournament.title, tournament.eventDate)
                    .joinToString(" ")
                    .lowercase()
                if (!merged.contains(q)) return@filter false
            } else {
                val start = range.first
                // A date query drops every tournament that has no parsable start date.
                if (start == null) return@filter false
                val effectiveEnd = range.second ?: range.first
                // Both ends are inclusive: a query equal to the start or end instant still
                // matches.
                if (parsedQueryDate.timeInMillis < start.timeInMillis ||
                    parsedQueryDate.timeInMillis > effectiveEnd!!.timeInMillis
                ) {
                    return@filter false
                }
            }
        }
        // In the sort that follows, tournaments with no parsable date get key 0 and therefore end
        // up last.
        true
    }.sortedByDescending { tournament ->
        val range = tournamentDateRange(tournament)
        (range.second ?: range.first)?.timeInMillis ?: 0L
    }
}

/**
 * Array elements that are primitives give their content, and JSON nulls are dropped because
 * contentOrNull returns null for them. Nested arrays or objects become their JSON text. A lone
 * string becomes a one-element list, while numbers, booleans and objects give an empty list.
 */
fun jsonElementToStringList(el: JsonElement?): List<String> {
    if (el == null || el is JsonNull) return emptyList()
    if (el is JsonArray) {
        return el.mapNotNull { e ->
            when (e) {
                is JsonPrimitive -> e.contentOrNull
                else -> e.toString()
            }
        }
    }
    if (el is JsonPrimitive && el.isString) return listOf(el.content)
    return emptyList()
}

/**
 * Takes the first venue entry the pattern matches and removes the first match of the second
 * pattern from it; no data or no matching entry gives "".
 */
fun tournamentLocationLabel(parsed: OfficialParsedDataDto?): String {
    val v = jsonElementToStringList(parsed?.austragungsorte).firstOrNull {
        Regex("", RegexOption.IGNORE_CASE).containsMatchIn(it)
    } ?: return ""
    return v.replaceFirst(Regex("", RegexOption.IGNORE_CASE), "").trim()
}

/**
 * First tries the local pattern, reading day, month and year from groups 1 to 3 and hour and
 * minute from groups 4 and 5, where an empty time group counts as 0. Anything the pattern does not
 * match is handed to parseDateFlexible.
 */
fun parseDateTimeFlexible(s: String?): Calendar? {
    if (s.isNullOrBlank()) return null
    val str = s.trim()
    Regex("").find(str)?.let { m ->
        val day = m.groupValues[1].toInt()
        val month = m.groupValues[2].toInt()
        val year = m.groupValues[3].toInt()
        val hour = m.groupValues[4].ifEmpty { "0" }.toInt()
        val minute = m.groupValues[5].ifEmpty { "0" }.toInt()
        // Calendar months are zero-based, hence month - 1. Seconds and milliseconds are zeroed so
        // equal texts yield equal millisecond values, which registrationDeadlineInfo relies on to
        // find its label.
        return Calendar.getInstance().apply {
            set(year, month - 1, day, hour, minute, 0)
            set(Calendar.MILLISECOND, 0)
        }
    }
    return OfficialTournamentEligibility.parseDateFlexible(str)
}

/**
 * Gathers the tournament-level deadline list plus four per-competition deadline fields, skipping
 * blank ones, and returns the earliest that parses. Null means nothing parsed.
 */
fun registrationDeadlineAt(parsed: OfficialParsedDataDto?): Calendar? {
    val vals = mutableListOf<String>()
    vals += jsonElementToStringList(parsed?.meldeschluesse)
    parsed?.competitions?.forEach { comp ->
        listOfNotNull(
            comp.registrationDeadlineDate,
            comp.registrationDeadlineOnline,
            comp.meldeschlussDatum,
            comp.meldeschlussOnline,
        ).forEach { if (it.isNotBlank()) vals += it }
    }
    return vals.mapNotNull { parseDateTimeFlexible(it) }.minByOrNull { it.timeInMillis }
}

/**
 * Recollects the same strings as registrationDeadlineAt so it can show the deadline text as
 * written. It compares with the current time, not midnight, so a deadline earlier today already
 * counts as expired.
 */
fun registrationDeadlineInfo(parsed: OfficialParsedDataDto?): RegistrationDeadlineInfo {
    val deadline = registrationDeadlineAt(parsed)
        ?: return RegistrationDeadlineInfo("Meldeschluss unbekannt", "is-neutral")
    val labels = mutableListOf<String>()
    if (parsed != null) {
        labels += jsonElementToStringList(parsed.meldeschluesse)
        parsed.competitions.forEach { comp ->
            listOfNotNull(
                comp.registrationDeadlineDate,
                comp.registrationDeadlineOnline,
                comp.meldeschlussDatum,
                comp.meldeschlussOnline,
            ).forEach { if (it.isNotBlank()) labels += it }
        }
    }
    // The first string that parses to exactly the earliest deadline supplies the label; if none
    // round-trips, the label is empty.
    val label = labels.firstOrNull { parseDateTimeFlexible(it)?.timeInMillis == deadline.timeInMillis }
        ?: ""
    val now = System.currentTimeMillis()
    return if (deadline.timeInMillis < now) {
        RegistrationDeadlineInfo("Meldeschluss abgelaufen: $label", "is-danger")
    } else {
        RegistrationDeadlineInfo("Meldeschluss offen: $label", "is-success")
    }
}

/**
 * Returns (waiting, played). A participated entry counts as played even if registered is also set,
 * a registered but unplayed entry counts as waiting, and wants-only entries count in neither.
 */
fun registrationSummary(map: Map<String, ParticipationState>): Pair<Int, Int> {
    var waiting = 0
    var played = 0
    map.values.forEach { state ->
        when {
            state.participated -> played++
            state.registered -> waiting++
        }
    }
    return waiting to played
}

/**
 * Counts entries that want to take part but are neither registered nor played yet, which is the
 * work auto-registration would do.
 */
fun pendingAutoRegistrationCount(map: Map<String, ParticipationState>): Int =
    map.values.count { it.wants && !it.registered && !it.participated }

/**
 * Needs a selected tournament and at least one pending entry. An unknown deadline allows
 * registering; otherwise the deadline must be now or later.
 */
fun canAutoRegister(
    selectedId: Int?,
    map: Map<String, ParticipationState>,
    parsed: OfficialParsedDataDto?,
): Boolean {
    if (selectedId == null) return false
    if (pendingAutoRegistrationCount(map) == 0) return false
    val deadline = registrationDeadlineAt(parsed) ?: return true
    return deadline.timeInMillis >= System.currentTimeMillis()
}

/**
 * Warning and info notices can both appear, and the neutral notice appears only when both counts
 * are zero. For example, 2 pending and 0 waiting give the single notice "2 zur Anmeldung bereit".
 */
fun workflowNotices(map: Map<String, ParticipationState>): List<WorkflowNotice> {
    val out = mutableListOf<WorkflowNotice>()
    val pending = pendingAutoRegistrationCount(map)
    val (waiting, _) = registrationSummary(map)
    if (pending > 0) out += WorkflowNotice("$pending zur Anmeldung bereit", "is-warning")
    if (waiting > 0) out += WorkflowNotice("$waiting Ergebnisse offen", "is-info")
    if (pending == 0 && waiting == 0) out += WorkflowNotice("Keine offenen Aufgaben", "is-neutral")
    return out
}

/**
 * Priority is pending registrations first, then open results; otherwise the members action.
 */
fun primaryHeaderAction(map: Map<String, ParticipationState>): String {
    val pending = pendingAutoRegistrationCount(map)
    if (pending > 0) return "auto-register"
    val (waiting, _) = registrationSummary(map)
    if (waiting > 0) return "results"
    return "members"
}

/**
 * Counts only members that eligibleActiveMembers returns. Each member lands in exactly one bucket
 * by priority: played over registered over wants. Members with no flags set are counted nowhere.
 */
fun competitionStatusSummary(
    competition: OfficialParsedCompetitionDto,
    parsed: OfficialParsedTournamentEnvelopeDto?,
    members: List<Member>,
    map: Map<String, ParticipationState>,
): CompetitionSummaryCounts {
    val eligible = OfficialTournamentEligibility.eligibleActiveMembers(parsed, competition, members)
    var registered = 0
    var played = 0
    var wants = 0
    eligible.forEach { member ->
        val st = getParticipation(map, competition.id, member.id)
        when {
            st.participated -> played++
            st.registered -> registered++
            st.wants -> wants++
        }
    }
    return CompetitionSummaryCounts(wants, registered, played)
}

fun activeCompetitionMemberRows(
    competition: OfficialParsedCompetitionDto,
    parsed: OfficialParsedTournamentEnvelopeDto?,
    members: List<Member>,
    map: Map<String, ParticipationState>,
    memberNameById: (Int) -> String,
): List<ActiveCompetitionMemberRow> {
    // Skips eligible members with no flag set, picks status with the same priority as
    // competitionStatusSummary, and sorts the rows by display name through the collator.
    return OfficialTournamentEligibility.eligibleActiveMembers(parsed, competition, members).mapNotNull { member ->
        val st = getParticipation(map, competition.id, member.id)
        if (!st.wants && !st.registered && !st.participated) return@mapNotNull null
        val (statusCls, statusLbl) = when {
            st.participated -> "status-played" to "Hat gespielt"
            st.registered -> "status-registered" to "Angemeldet"
            st.wants -> "status-wants" to "Möchte teilnehmen"
            else -> "status-none" to "Nicht interessiert"
        }
        ActiveCompetitionMemberRow(
            memberKey = participationKey(competition.id, member.id),
            memberName = memberNameById(member.id),
            wants = st.wants,
            registered = st.registered,
            participated = st.participated,
            placement = st.placement,
            statusClass = statusCls,
            statusLabel = statusLbl,
        )
    }.sortedWith { a, b -> collator.compare(a.memberName, b.memberName) }
}

/**
 * Pairs come first from the envelope's participation list in its order, de-duplicated, and then
 * from map keys that list did not already supply.
 */
fun participantsRows(
    parsed: OfficialParsedTournamentEnvelopeDto?,
    map: Map<String, ParticipationState>,
    participantsFilter: String,
    memberNameById: (Int) -> String,
): List<ParticipantTableRow> {
    val pd = parsed?.parsedData
    if (parsed == null || pd == null) return emptyList()
    val competitionIndex = pd.competitions.associateBy { it.id.toString() }
    val fromLegacy = mutableSetOf<String>()
    val pairs = mutableListOf<Pair<String, String>>()
    parsed.participation.forEach { e ->
        val competitionId = e.competitionId.toString()
        val memberId = e.memberId.toString()
        val key = "$competitionId-$memberId"
        if (fromLegacy.add(key)) {
            pairs.add(competitionId to memberId)
        }
    }
    map.keys.forEach { key ->
        if (fromLegacy.contains(key)) return@forEach
        // Splitting at the last dash makes the member id everything after the final dash and the
        // competition id everything before it.
        val memberId = key.substringAfterLast('-')
        val competitionId = key.substringBeforeLast('-')
        if (competitionId.isEmpty() || memberId.isEmpty()) return@forEach
        pairs.add(competitionId to memberId)
    }
    // Pairs whose competition is not in the parsed data, or whose ids are not integers, are
    // dropped. The filter then keeps: "participated" for played rows, "registered" for registered
    // but unplayed rows, "open" for rows neither registered nor played, "all" for every row; any
    // other value keeps no rows.
    val rows = pairs.mapNotNull { (competitionId, memberId) ->
        val comp = competitionIndex[competitionId] ?: return@mapNotNull null
        val st = getParticipation(map, competitionId, memberId)
        val memberIdInt = memberId.toIntOrNull() ?: return@mapNotNull null
        // The row is kept only if the competition id also parses as an integer.
        competitionId.toIntOrNull() ?: return@mapNotNull null
        ParticipantTableRow(
            key = "$competitionId-$memberId",
            memberId = memberIdInt,
            memberName = memberNameById(memberIdInt),
            competitionName = (comp.ageClassCompetition ?: comp.altersklasseWettbewerb ?: "").orEmpty(),
            startTime = (comp.startTime ?: comp.startzeit).orEmpty(),
            wants = st.wants,
            registered = st.registered,
            participated = st.participated,
            placement = st.placement,
        )
    }.filter { row ->
        when (participantsFilter) {
            "participated" -> row.participated
            "registered" -> row.registered && !row.participated
            "open" -> !row.registered && !row.participated
            "all" -> true
            else -> false
        }
    }
    // Ordered by member name, with ties broken by competition name.
    return rows.sortedWith { a, b ->
        val nameCmp = collator.compare(a.memberName, b.memberName)
        if (nameCmp != 0) nameCmp else collator.compare(a.competitionName, b.competitionName)
    }
}

/**
 * Groups rows by display name, so two members with the same name share one group. The group's
 * member id is taken from its first row after sorting by competition, and an empty list would give
 * 0. The groups are then sorted by name.
 */
fun participantsGroups(rows: List<ParticipantTableRow>): List<ParticipantGroup> {
    val groups = linkedMapOf<String, MutableList<ParticipantTableRow>>()
    rows.forEach { row ->
        groups.getOrPut(row.memberName) { mutableListOf() }.add(row)
    }
    return groups.map { (name, list) ->
        list.sortWith { a, b -> collator.compare(a.competitionName, b.competitionName) }
        ParticipantGroup(name, list.firstOrNull()?.memberId ?: 0, list.toList())
    }.sortedWith { a, c -> collator.compare(a.memberName, c.memberName) }
}

/**
 * Builds rows only from map entries marked participated. The key is split on every dash and only
 * its first two parts are used as competition and member id.
 */
fun resultsRows(
    parsed: OfficialParsedTournamentEnvelopeDto?,
    map: Map<String, ParticipationState>,
    memberNameById: (Int) -> String,
): List<ParticipantTableRow> {
    val pd = parsed?.parsedData
    if (parsed == null || pd == null) return emptyList()
    val competitionIndex = pd.competitions.associateBy { it.id.toString() }
    val played = map.entries.filter { (_, v) -> v.participated }
    val rows = played.mapNotNull { (key, st) ->
        val parts = key.split("-")
        if (parts.size < 2) return@mapNotNull null
        val competitionId = parts[0]
        val memberId = parts[1]
        val comp = competitionIndex[competitionId] ?: return@mapNotNull null
        val memberIdInt = memberId.toIntOrNull() ?: return@mapNotNull null
        competitionId.toIntOrNull() ?: return@mapNotNull null
        ParticipantTableRow(
            key = key,
            memberId = memberIdInt,
            memberName = memberNameById(memberIdInt),
            competitionName = (comp.ageClassCompetition ?: comp.altersklasseWettbewerb ?: "").orEmpty(),
            startTime = (comp.startTime ?: comp.startzeit).orEmpty(),
            wants = st.wants,
            registered = st.registered,
            participated = st.participated,
            placement = st.placement,
        )
    }
    // Same ordering as participantsRows: member name, then competition name.
    return rows.sortedWith { a, b ->
        val nameCmp = collator.compare(a.memberName, b.memberName)
        if (nameCmp != 0) nameCmp else collator.compare(a.competitionName, b.competitionName)
    }
}

/**
 * Results are grouped exactly like participant rows.
 */
fun resultsGroups(rows: List<ParticipantTableRow>): List<ParticipantGroup> = participantsGroups(rows)

/**
 * Returns the first match of each pattern, with "" for any part that is not found.
 */
fun splitDateTime(str: String): Pair<String, String> {
    val s = str.trim()
    val day = Regex("").find(s)?.value ?: ""
    val time = Regex("").find(s)?.value ?: ""
    return day to time
}

/**
 * Builds a lookup key from the pattern match at the head of the class name, uppercased and with
 * the second pattern's matches removed, and looks it up in the entryFees JSON object. Exact key
 * lookup comes first, then a match against keys uppercased with spaces removed. Any failed step
 * falls back to the competition's own fee text. Amount and currency are concatenated without a
 * separator.
 */
fun entryFeeForCompetition(parsed: OfficialParsedDataDto?, competition: OfficialParsedCompetitionDto): String {
    val cls = (competition.ageClassCompetition ?: competition.altersklasseWettbewerb ?: "").orEmpty().trim()
    val head = Regex("", RegexOption.IGNORE_CASE).find(cls)?.value ?: return entryFeeFromStartgeld(competition)
    val key = head.uppercase().replace(Regex(""), "")
    val feeMap = parsed?.entryFees as? JsonObject ?: return entryFeeFromStartgeld(competition)
    var fee = feeMap[key] as? JsonObject
    if (fee == null) {
        // Fall back to a key comparison ignoring case and spaces
        val normalizedKeyMap = feeMap.entries.firstOrNull {
            it.key.uppercase().replace(" ", "") == key
        }?.value
        fee = normalizedKeyMap as? JsonObject
    }
    if (fee == null) return entryFeeFromStartgeld(competition)
    val amount = fee["amount"]?.toString()?.trim(*charArrayOf()) ?: return entryFeeFromStartgeld(competition)
    val currency = fee["currency"]?.toString()?.trim(*charArrayOf()).orEmpty()
    return amount + currency
}

/**
 * Prefers startgeld over entryFee and returns the first capture group of the pattern match, or ""
 * when there is no match or no text.
 */
private fun entryFeeFromStartgeld(competition: OfficialParsedCompetitionDto): String {
    val s = competition.startgeld ?: competition.entryFee ?: return ""
    Regex("").find(s)?.let {
        return it.groupValues[1] + ""
    }
    return ""
}

/**
 * Lists competitions the member is eligible for. The row key is the index in the full competition
 * list, so a competition keeps the same key whichever members it is shown for.
 */
fun competitionsForMember(
    parsed: OfficialParsedTournamentEnvelopeDto?,
    member: Member,
): List<CompetitionForMemberRow> {
    if (parsed == null) return emptyList()
    val pd = parsed.parsedData ?: return emptyList()
    val competitions = pd.competitions ?: return emptyList()
    return competitions.mapIndexedNotNull { index, competition ->
        if (!OfficialTournamentEligibility.isEligibleForCompetition(member, competition, parsed)) {
            return@mapIndexedNotNull null
        }
        val cls = (competition.ageClassCompetition ?: competition.altersklasseWettbewerb ?: "").orEmpty().trim()
        val (date, time) = splitDateTime(competition.startTime ?: competition.startzeit ?: "")
        val fee = entryFeeForCompetition(parsed.parsedData, competition)
        CompetitionForMemberRow(
            key = index.toString(),
            label = cls,
            date = date,
            time = time,
            fee = fee,
            competition = competition,
        )
    }
}

/**
 * Flattens every bucket's in-range entries into rows; an entry without its own date shows the
 * bucket start date. The result is sorted by member name, then competition, with null names
 * ordered as "".
 */
fun computeClubHistoryRows(
    buckets: List<OfficialParticipationBucketDto>,
    range: OfficialParticipationRange,
): List<ClubHistoryRow> {
    val now = LocalDate.now(ZoneId.systemDefault())
    // Entries dated exactly on the lower bound are kept, because only dates before it are
    // rejected.
    val (fromExcl, toIncl) = participationRangeBoundsLocal(now, range)
    val flat = mutableListOf<ClubHistoryRow>()
    buckets.forEach { bucket ->
        bucket.entries.forEach { entry ->
            if (!participationEntryInRange(entry, bucket, fromExcl, toIncl)) return@forEach
            flat += ClubHistoryRow(
                key = "club-${bucket.tournamentId}-${entry.competitionId}-${entry.memberId}",
                memberName = entry.memberName,
                tournamentTitle = bucket.title,
                competitionName = entry.competitionName,
                dateStr = entry.date ?: bucket.startDate,
                placement = entry.placement,
            )
        }
    }
    return flat.sortedWith { a, b ->
        val mn = collator.compare(a.memberName ?: "", b.memberName ?: "")
        if (mn != 0) mn else collator.compare(a.competitionName ?: "", b.competitionName ?: "")
    }
}

/**
 * Rolling ranges only have a lower bound counted back from today. PREV returns the whole previous
 * July-to-June season.
 */
private fun participationRangeBoundsLocal(now: LocalDate, range: OfficialParticipationRange): Pair<LocalDate?, LocalDate?> {
    return when (range) {
        OfficialParticipationRange.ALL -> null to null
        OfficialParticipationRange.M3 -> now.minusMonths(3) to null
        OfficialParticipationRange.M6 -> now.minusMonths(6) to null
        OfficialParticipationRange.M12 -> now.minusMonths(12) to null
        OfficialParticipationRange.Y2 -> now.minusYears(2) to null
        OfficialParticipationRange.PREV -> {
            // Previous season: July 1 to June 30
            var startYear = now.year
            // Months before July belong to the season that began last July. So in March the
            // previous season runs from July two years back to June 30 of last year, and in
            // September from July of last year to June 30 of this year.
            if (now.monthValue < 7) startYear -= 1
            val prevSeasonStartYear = startYear - 1
            LocalDate.of(prevSeasonStartYear, 7, 1) to LocalDate.of(prevSeasonStartYear + 1, 6, 30)
        }
    }
}

private fun participationEntryInRange(
    e: OfficialParticipationEntryDto,
    b: OfficialParticipationBucketDto,
    from: LocalDate?,
    to: LocalDate?,
): Boolean {
    // The entry's own date is preferred over the bucket start. When neither parses, the entry is
    // kept, and both bounds are inclusive.
    if (from == null && to == null) return true
    val d = dateFromDmy(e.date) ?: dateFromDmy(b.startDate) ?: return true
    if (from != null && d.isBefore(from)) return false
    if (to != null && d.isAfter(to)) return false
    return true
}

/**
 * Drops the time of day and converts Calendar's zero-based month into LocalDate's one-based month.
 */
private fun dateFromDmy(s: String?): LocalDate? {
    if (s.isNullOrBlank()) return null
    val cal = OfficialTournamentEligibility.parseDateFlexible(s) ?: return null
    return LocalDate.of(
        cal.get(Calendar.YEAR),
        cal.get(Calendar.MONTH) + 1,
        cal.get(Calendar.DAY_OF_MONTH),
    )
}

fun historySummaryText(
    loading: Boolean,
    rows: List<ClubHistoryRow>,
    range: OfficialParticipationRange,
): String {
    if (loading) return "Turnierbeteiligungen werden geladen"
    if (rows.isEmpty()) return "Keine Turnierbeteiligungen im gewählten Zeitraum"
    // Entries without a member name still count toward the entry total but add nothing to the
    // distinct player count.
    val players = rows.mapNotNull { it.memberName }.distinct().size
    return "${rows.size} Einträge von $players Mitgliedern im Zeitraum ${range.vueKey}"
}

/**
 * Only a JSON object whose "success" field is a primitive reading as boolean true gives true. A
 * missing field, a non-object response or null gives false.
 */
fun isAutoRegisterSuccess(response: JsonElement?): Boolean {
    val o = response as? JsonObject ?: return false
    val success = o["success"]
    return success is JsonPrimitive && success.booleanOrNull == true
}

/**
 * Returns the message only when it is a primitive. A missing field, a JSON null or a non-primitive
 * value gives null.
 */
fun autoRegisterMessage(response: JsonElement?): String? {
    val o = response as? JsonObject ?: return null
    val msg = o["message"] ?: return null
    return (msg as? JsonPrimitive)?.contentOrNull
}
