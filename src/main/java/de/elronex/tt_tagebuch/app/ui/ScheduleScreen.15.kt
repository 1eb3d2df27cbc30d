package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.models.FriendlyMatchSaveBody
import de.elronex.tt_tagebuch.shared.api.models.FriendlyParticipantDto
import de.elronex.tt_tagebuch.shared.api.models.FriendlyResultRowDto
import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchDto

// A friendly match is locked once its day is over, or when it is explicitly locked.
private fun isFriendlyMatchLocked(match: ScheduleMatchDto?): Boolean {
    val candidate = match ?: return false
    // Non-friendly matches are never locked by this check, whatever their flag says.
    if (!candidate.isFriendly) return false
    if (candidate.isLocked) return true
    // Only the first ten characters are used, so a full timestamp is read as its calendar date.
    val matchDate = candidate.date?.take(10) ?: return false
    // A date that cannot be parsed leaves the match unlocked instead of throwing.
    return runCatching {
        // The match locks from the last second of its day onward. Until 23:59:59 on the match date
        // has been reached, it stays open.
        !java.time.LocalDate.parse(matchDate)
            .atTime(23, 59, 59)
            .isAfter(java.time.LocalDateTime.now())
    }.getOrDefault(false)
}

/**
 * Duplicate ids collapse, and a null list counts as empty.
 */
private fun friendlyEligibleMemberIdsOf(ids: List<Int>?): Set<Int> = ids?.toSet() ?: emptySet()

private fun friendlyEligibleMemberIds(match: ScheduleMatchDto?): Set<Int>? {
    val ready = friendlyEligibleMemberIdsOf(match?.playersReady)
    val planned = friendlyEligibleMemberIdsOf(match?.playersPlanned)
    // If either list is empty, the result is null, which means "no restriction". An empty
    // intersection is different: it filters out every member.
    if (ready.isEmpty() || planned.isEmpty()) return null
    return ready intersect planned
}

private fun friendlyFilteredMembers(
    match: ScheduleMatchDto?,
    members: List<FriendlyMemberOption>
): List<FriendlyMemberOption> {
    // With no restriction, the full member list is returned unchanged.
    val eligibleIds = friendlyEligibleMemberIds(match) ?: return members
    return members.filter { it.id in eligibleIds }
}

/**
 * Only the result fields are overlaid onto the match, and every other field keeps the value from
 * the given match.
 */
private fun FriendlyMatchSaveBody.toMatchLike(match: ScheduleMatchDto): ScheduleMatchDto {
    return match.copy(
        homeMatchPoints = homeMatchPoints,
        guestMatchPoints = guestMatchPoints,
        completed = isCompleted,
        resultDetails = resultDetails
    )
}

private fun participantLabel(participant: FriendlyParticipantDto, members: List<FriendlyMemberOption>): String {
    return if (participant.type == "member") {
        // An unknown member shows as "Mitglied #" plus its id, or 0 when the id is null.
        members.firstOrNull { it.id == participant.memberId }?.name ?: "Mitglied #${participant.memberId ?: 0}"
    } else {
        // Non-members are labelled by first and last name, and blank parts are skipped. With both
        // parts blank, the label is empty.
        listOf(participant.firstName, participant.lastName).filter { !it.isNullOrBlank() }.joinToString(" ")
    }
}

private fun friendlyResultTemplate(matchSystem: String?, homeCount: Int, guestCount: Int, fallbackDoublesCount: Int, fallbackSinglesCount: Int): List<FriendlyResultTemplateRow> {
    // The system name is trimmed, lowercased and matched by substring, so a null or unknown name
    // falls through to the generic layout.
    val normalized = matchSystem.orEmpty().trim().lowercase()
    return when {
        normalized.contains("bundessystem") -> listOf(
            friendlyResultTemplateDouble("d-1", "D1", "D1"),
            friendlyResultTemplateDouble("d-2", "D2", "D2"),
            friendlyResultTemplateSingle("s-1", "A1", "B1"),
            friendlyResultTemplateSingle("s-2", "A2", "B2"),
            friendlyResultTemplateSingle("s-3", "A3", "B3"),
            friendlyResultTemplateSingle("s-4", "A4", "B4"),
            friendlyResultTemplateSingle("s-5", "A1", "B2"),
            friendlyResultTemplateSingle("s-6", "A2", "B1"),
            friendlyResultTemplateSingle("s-7", "A3", "B4"),
            friendlyResultTemplateSingle("s-8", "A4", "B3")
        )
        normalized.contains("werner") -> listOf(
            friendlyResultTemplateDouble("d-1", "D1", "D1"),
            friendlyResultTemplateDouble("d-2", "D2", "D2"),
            friendlyResultTemplateSingle("s-1", "A1", "B2"),
            friendlyResultTemplateSingle("s-2", "A2", "B1"),
            friendlyResultTemplateSingle("s-3", "A3", "B4"),
            friendlyResultTemplateSingle("s-4", "A4", "B3"),
            friendlyResultTemplateSingle("s-5", "A1", "B1"),
            friendlyResultTemplateSingle("s-6", "A2", "B2"),
            friendlyResultTemplateSingle("s-7", "A3", "B3"),
            friendlyResultTemplateSingle("s-8", "A4", "B4")
        )
        normalized.contains("sechser") -> listOf(
            friendlyResultTemplateDouble("d-1", "D1", "D1"),
            friendlyResultTemplateDouble("d-2", "D2", "D2"),
            friendlyResultTemplateDouble("d-3", "D3", "D3"),
            friendlyResultTemplateSingle("s-1", "A1", "B2"),
            friendlyResultTemplateSingle("s-2", "A2", "B1"),
            friendlyResultTemplateSingle("s-3", "A1", "B1"),
            friendlyResultTemplateSingle("s-4", "A2", "B2"),
            friendlyResultTemplateSingle("s-5", "A3", "B4"),
            friendlyResultTemplateSingle("s-6", "A4", "B3"),
            friendlyResultTemplateSingle("s-7", "A3", "B3"),
            friendlyResultTemplateSingle("s-8", "A4", "B4"),
            friendlyResultTemplateSingle("s-9", "A5", "B6"),
            friendlyResultTemplateSingle("s-10", "A6", "B5"),
            friendlyResultTemplateSingle("s-11", "A5", "B5"),
            friendlyResultTemplateSingle("s-12", "A6", "B6"),
            friendlyResultTemplateDouble("d-4", "D1", "D1")
        )
        normalized.contains("europaliga") -> listOf(
            friendlyResultTemplateDouble("d-1", "D1", "D1"),
            friendlyResultTemplateDouble("d-2", "D2", "D2"),
            friendlyResultTemplateDouble("d-3", "D3", "D3"),
            friendlyResultTemplateSingle("s-1", "A1", "B1"),
            friendlyResultTemplateSingle("s-2", "A2", "B2"),
            friendlyResultTemplateSingle("s-3", "A1", "B2"),
            friendlyResultTemplateSingle("s-4", "A2", "B1"),
            friendlyResultTemplateSingle("s-5", "A3", "B3"),
            friendlyResultTemplateSingle("s-6", "A4", "B4"),
            friendlyResultTemplateSingle("s-7", "A3", "B4"),
            friendlyResultTemplateSingle("s-8", "A4", "B3"),
            friendlyResultTemplateSingle("s-9", "A5", "B5"),
            friendlyResultTemplateSingle("s-10", "A6", "B6"),
            friendlyResultTemplateSingle("s-11", "A5", "B6"),
            friendlyResultTemplateSingle("s-12", "A6", "B5")
        )
        normalized.contains("corbillon") -> listOf(
            friendlyResultTemplateSingle("s-1", "A1", "B1"),
            friendlyResultTemplateSingle("s-2", "A2", "B2"),
            friendlyResultTemplateDouble("d-1", "D1", "D1"),
            friendlyResultTemplateSingle("s-3", "A1", "B2"),
            friendlyResultTemplateSingle("s-4", "A2", "B1")
        )
        normalized.contains("modifiziertes swaythling") -> listOf(
            friendlyResultTemplateSingle("s-1", "A1", "B2"),
            friendlyResultTemplateSingle("s-2", "A2", "B1"),
            friendlyResultTemplateSingle("s-3", "A3", "B3"),
            friendlyResultTemplateDouble("d-1", "D1", "D1"),
            friendlyResultTemplateSingle("s-4", "A1", "B1"),
            friendlyResultTemplateSingle("s-5", "A3", "B2"),
            friendlyResultTemplateSingle("s-6", "A2", "B3")
        )
        // This must stay after the "modifiziertes swaythling" branch, because that name also
        // contains "swaythling" and would otherwise get the plain layout.
        normalized.contains("swaythling") -> listOf(
            friendlyResultTemplateSingle("s-1", "A1", "B1"),
            friendlyResultTemplateSingle("s-2", "A2", "B2"),
            friendlyResultTemplateSingle("s-3", "A3", "B3"),
            friendlyResultTemplateSingle("s-4", "A1", "B2"),
            friendlyResultTemplateSingle("s-5", "A2", "B1")
        )
        // The Braunschweiger layout depends on how many named players each side has. Four or more
        // counts as a full side, and when both sides have three or fewer the last branch applies.
        normalized.contains("braunschweiger") -> {
            when {
                homeCount >= 4 && guestCount >= 4 -> listOf(
                    friendlyResultTemplateDouble("d-1", "D1", "D1"),
                    friendlyResultTemplateDouble("d-2", "D2", "D2"),
                    friendlyResultTemplateSingle("s-1", "A1", "B1"),
                    friendlyResultTemplateSingle("s-2", "A2", "B2"),
                    friendlyResultTemplateSingle("s-3", "A3", "B3"),
                    friendlyResultTemplateSingle("s-4", "A4", "B4"),
                    friendlyResultTemplateSingle("s-5", "A1", "B2"),
                    friendlyResultTemplateSingle("s-6", "A2", "B1"),
                    friendlyResultTemplateSingle("s-7", "A3", "B4"),
                    friendlyResultTemplateSingle("s-8", "A4", "B3")
                )
                homeCount >= 4 && guestCount <= 3 -> listOf(
                    friendlyResultTemplateDouble("d-1", "D1", "D1"),
                    friendlyResultTemplateSingle("s-1", "A3", "B3"),
                    friendlyResultTemplateSingle("s-2", "A1", "B2"),
                    friendlyResultTemplateSingle("s-3", "A2", "B1"),
                    friendlyResultTemplateSingle("s-4", "A4", "B2"),
                    friendlyResultTemplateSingle("s-5", "A1", "B1"),
                    friendlyResultTemplateSingle("s-6", "A4", "B3"),
                    friendlyResultTemplateSingle("s-7", "A2", "B2"),
                    friendlyResultTemplateSingle("s-8", "A1", "B3"),
                    friendlyResultTemplateSingle("s-9", "A3", "B1")
                )
                homeCount <= 3 && guestCount >= 4 -> listOf(
                    friendlyResultTemplateDouble("d-1", "D1", "D1"),
                    friendlyResultTemplateSingle("s-1", "A3", "B3"),
                    friendlyResultTemplateSingle("s-2", "A2", "B1"),
                    friendlyResultTemplateSingle("s-3", "A1", "B2"),
                    friendlyResultTemplateSingle("s-4", "A2", "B4"),
                    friendlyResultTemplateSingle("s-5", "A1", "B1"),
                    friendlyResultTemplateSingle("s-6", "A3", "B4"),
                    friendlyResultTemplateSingle("s-7", "A2", "B2"),
                    friendlyResultTemplateSingle("s-8", "A3", "B1"),
                    friendlyResultTemplateSingle("s-9", "A1", "B3")
                )
                else -> listOf(
                    friendlyResultTemplateDouble("d-1", "D1", "D1"),
                    friendlyResultTemplateSingle("s-1", "A1", "B2"),
                    friendlyResultTemplateSingle("s-2", "A2", "B1"),
                    friendlyResultTemplateSingle("s-3", "A3", "B2"),
                    friendlyResultTemplateSingle("s-4", "A2", "B3"),
                    friendlyResultTemplateSingle("s-5", "A1", "B1"),
                    friendlyResultTemplateSingle("s-6", "A3", "B3"),
                    friendlyResultTemplateSingle("s-7", "A2", "B2"),
                    friendlyResultTemplateSingle("s-8", "A3", "B1"),
                    friendlyResultTemplateSingle("s-9", "A1", "B3")
                )
            }
        }
        else -> {
            // At least one slot is kept so the modulo below never divides by zero when a side has
            // no named participants.
            val homeSlots = homeCount.coerceAtLeast(1)
            val guestSlots = guestCount.coerceAtLeast(1)
            buildList {
                // A negative count produces no rows instead of failing.
                repeat(fallbackDoublesCount.coerceAtLeast(0)) { index ->
                    add(friendlyResultTemplateDouble("d-${index + 1}", "D${index + 1}", "D${index + 1}"))
                }
                // Singles cycle through the available players. With two home and three guest
                // players, five singles give A1-B1, A2-B2, A1-B3, A2-B1 and A1-B2.
                repeat(fallbackSinglesCount.coerceAtLeast(0)) { index ->
                    add(
                        friendlyResultTemplateSingle(
                            "s-${index + 1}",
                            "A${(index % homeSlots) + 1}",
                            "B${(index % guestSlots) + 1}"
                        )
                    )
                }
            }
        }
    }
}

/**
 * The type strings set here are compared against "double" when rows are generated.
 */
private fun friendlyResultTemplateDouble(id: String, home: String, guest: String): FriendlyResultTemplateRow =
    FriendlyResultTemplateRow(id = id, type = "double", home = home, guest = guest)

private fun friendlyResultTemplateSingle(id: String, home: String, guest: String): FriendlyResultTemplateRow =
    FriendlyResultTemplateRow(id = id, type = "single", home = home, guest = guest)

private fun buildFriendlyResultRows(match: ScheduleMatchDto, members: List<FriendlyMemberOption>): List<FriendlyResultRowDto> {
    val saved = match.resultDetails
    val generated = generateFriendlyResultRows(match, members)
    // Without saved details, the freshly generated rows are used as they are.
    if (saved.isEmpty()) return generated

    // Saved rows are matched to generated rows by id first, then by position. Rows with a blank id
    // can only match by position.
    val byId = saved.filter { !it.id.isNullOrBlank() }.associateBy { it.id }
    return generated.mapIndexed { index, generatedRow ->
        val savedRow = byId[generatedRow.id] ?: saved.getOrNull(index)
        // Rows with no saved counterpart keep their generated, empty state.
        if (savedRow == null) generatedRow else generatedRow.copy(
            sets = List(5) { setIndex -> savedRow.sets.getOrNull(setIndex) ?: generatedRow.sets.getOrNull(setIndex).orEmpty() },
            completed = savedRow.completed
        )
    }
}

private fun generateFriendlyResultRows(match: ScheduleMatchDto, members: List<FriendlyMemberOption>): List<FriendlyResultRowDto> {
    // Participants whose label is blank are dropped. The resulting counts choose the template, so
    // unnamed guests do not count as players.
    val home = match.homeParticipants.map { participantLabel(it, members) }.filter { it.isNotBlank() }
    val guest = match.guestParticipants.map { participantLabel(it, members) }.filter { it.isNotBlank() }
    // Rows of type "double" get a pair name from the side's participants. All other rows get a
    // single player resolved from the slot label.
    return friendlyResultTemplate(match.matchSystem, home.size, guest.size, match.doublesCount, match.singlesCount).map { row ->
        FriendlyResultRowDto(
            id = row.id,
            type = row.type,
            home = if (row.type == "double") generateFriendlyResultRowsDoubleName(match, home, "home", row.home) else generateFriendlyResultRowsPlayer(home, row.home),
            guest = if (row.type == "double") generateFriendlyResultRowsDoubleName(match, guest, "guest", row.guest) else generateFriendlyResultRowsPlayer(guest, row.guest),
            sets = List(5) { "" }
        )
    }
}
