package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamDto
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamLineupRowDto
import de.elronex.tt_tagebuch.shared.api.models.Member
import de.elronex.tt_tagebuch.shared.api.models.MemberPlayInterestRowDto

import java.util.Calendar
import java.util.GregorianCalendar

/**
 * Pure planning-board helpers (no Android/UI dependencies).
 * Keeps the order on the team seats (position) and the one-team-per-member rule.
 */
internal object TeamPlanningLogic {

    /**
     * Default lineup half ("first_half" / "second_half") for the current season,
     * which runs from July 1 to June 30: before January 1 of a season it is the
     * first half, from January 1 it is the second half.
     */
    fun defaultLineupHalf(): String = if (isSecondHalfSeason()) "second_half" else "first_half"

    /**
     * The season starts on July 1. In March 2024 it started July 2023, so the switch is January 1
     * 2024 and it is the second half. In September 2024 the switch is January 2025, so it is the
     * first half.
     */
    private fun isSecondHalfSeason(): Boolean {
        // This uses the device's default time zone, so the switch follows local midnight.
        val now = GregorianCalendar()
        val seasonStart = GregorianCalendar(now.get(Calendar.YEAR), Calendar.JULY, 1, 0, 0, 0)
        if (seasonStart.after(now)) seasonStart.add(Calendar.YEAR, -1)
        val switch = GregorianCalendar(seasonStart.get(Calendar.YEAR) + 1, Calendar.JANUARY, 1, 0, 0, 0)
        return now.timeInMillis >= switch.timeInMillis
    }

    /** Drops invalid entries and makes positions contiguous 1..n per team. */
    fun normalizeAssignments(raw: List<PlanningAssignment>): List<PlanningAssignment> {
        // Entries with a non-positive team or member id never reach the output.
        val valid = raw.filter { it.teamId > 0 && it.memberId > 0 }
        val byTeam = valid.groupBy { it.teamId }
        val out = mutableListOf<PlanningAssignment>()
        // The output is grouped by ascending team id. Within a team the old order is kept and only
        // the numbers are reset: positions 2, 5, 9 become 1, 2, 3. Equal positions keep their
        // input order because the sort is stable.
        byTeam.entries.sortedBy { it.key }.forEach { (teamId, list) ->
            list.sortedBy { it.position }.forEachIndexed { index, assignment ->
                out.add(PlanningAssignment(teamId, assignment.memberId, index + 1))
            }
        }
        return out
    }

    /** Removes the member from every team (one-team-per-member). */
    fun withoutMember(assignments: List<PlanningAssignment>, memberId: Int): List<PlanningAssignment> =
        assignments.filterNot { it.memberId == memberId }

    /** Appends the member to the end of a team's ordering (after removing from other teams). */
    fun assignToTeamEnd(assignments: List<PlanningAssignment>, teamId: Int, memberId: Int): List<PlanningAssignment> {
        val withoutIt = withoutMember(assignments, memberId)
        val teamMembers = withoutIt.filter { it.teamId == teamId }
        // The new position is one more than the team's remaining count. This only yields the last
        // seat if the team's positions are already contiguous.
        return withoutIt + PlanningAssignment(teamId, memberId, teamMembers.size + 1)
    }

    /** Removes a member from a team and closes the gap in that team's ordering. */
    fun removeFromTeam(assignments: List<PlanningAssignment>, teamId: Int, memberId: Int): List<PlanningAssignment> =
        normalizeAssignments(assignments.filterNot { it.teamId == teamId && it.memberId == memberId })

    /**
     * Moves a member inside a team's ordering (-1 = up, +1 = down). Returns null when
     * the move is impossible (not on the team, or already at the edge).
     */
    fun moveWithinTeam(
        assignments: List<PlanningAssignment>,
        teamId: Int,
        memberId: Int,
        direction: Int,
    ): List<PlanningAssignment>? {
        val ordered = assignments.filter { it.teamId == teamId }.sortedBy { it.position }
        val index = ordered.indexOfFirst { it.memberId == memberId }
        if (index < 0) return null
        val target = index + direction
        // A move past the first or last seat returns null, so callers can tell the change was
        // impossible.
        if (target !in ordered.indices) return null
        val swapped = ordered.toMutableList()
        val tmp = swapped[index]
        swapped[index] = swapped[target]
        swapped[target] = tmp
        val rest = assignments.filterNot { it.teamId == teamId }
        val reindexed = swapped.mapIndexed { i, a -> PlanningAssignment(teamId, a.memberId, i + 1) }
        // Normalizing again drops invalid entries elsewhere and regroups the list by team id.
        return normalizeAssignments(rest + reindexed)
    }

    /** Members of a team in position order (unknown member ids are skipped). */
    fun teamLineupMembers(
        assignments: List<PlanningAssignment>,
        teamId: Int,
        membersById: Map<Int, Member>,
    ): List<Member> =
        assignments.filter { it.teamId == teamId }
            .sortedBy { it.position }
            .mapNotNull { membersById[it.memberId] }

    /** True when the member may play in the team (age group and team gender). */
    fun isEligible(member: Member, team: ClubTeamDto, seasonLabel: String): Boolean =
        TeamEditorLineupLogic.isEligibleForTeam(
            member = member,
            teamAgeGroup = TeamEditorLineupLogic.configuredTeamAgeGroup(team.teamAgeGroup, team.league?.name),
            teamGender = TeamEditorLineupLogic.configuredTeamGender(team.teamGender, team.league?.name),
            seasonLabel = seasonLabel,
        )

    /** Appends the member to the end of the team's ordering (see [assignToTeamEnd]). */
    fun assignMemberToTeam(
        assignments: List<PlanningAssignment>,
        memberId: Int,
        teamId: Int,
        membersById: Map<Int, Member>,
    ): List<PlanningAssignment> = assignToTeamEnd(assignments, teamId, memberId)

    /** All members of the club, including inactive ones. */
    suspend fun loadMembers(dependencies: AppDependencies, clubId: Int): List<Member> =
        de.elronex.tt_tagebuch.app.ui.loadMembers(dependencies, clubId)

    /** Play interests of the season half. */
    suspend fun loadInterest(
        dependencies: AppDependencies,
        clubId: Int,
        seasonId: Int,
        lineupHalf: MutableState<String>,
    ): List<MemberPlayInterestRowDto> = loadPlayInterests(dependencies, clubId, seasonId, lineupHalf)

    /** The team's lineup rows of the half, paired with the team id (empty on failure). */
    suspend fun loadLineup(
        dependencies: AppDependencies,
        team: ClubTeamDto,
        lineupHalf: MutableState<String>,
    ): Pair<Int, List<ClubTeamLineupRowDto>> = de.elronex.tt_tagebuch.app.ui.loadLineup(team, dependencies, lineupHalf)

    /** Returns the rule-violation message for a lineup, or null when it is valid. */
    fun lineupGapOk(membersOrdered: List<Member>, template: (String, String) -> String): String? =
        TeamEditorLineupLogic.lineupGapViolationMessage(membersOrdered, template)
}

/** One member's seat in a team of the planning board (position 1-based). */
data class PlanningAssignment(
    val teamId: Int,
    val memberId: Int,
    val position: Int,
)

/** Unsaved edits of a team on the planning board. */
data class TeamDraft(
    val name: String,
    val plannedLeagueName: String,
    val teamGender: String,
    val teamAgeGroup: String,
    val savedLeagueName: String = "",
    val stateLeagueNameOverride: String = "",
)
