/*
 * Stateless list helpers for a club's match schedule: sorting teams and matches, merging two match
 * lists by id, collecting team names, dropping youth leagues and choosing matches for a scope.
 * applyTeamMatchScope combines merging, sorting and name filtering. Every function returns a new
 * list.
 */
package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.models.ClubTeamDto
import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchDto
import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchScope

object ScheduleLogic {
    /**
     * Teams without a league get an empty league name, so they sort first, and ties are ordered by
     * team name.
     */
    fun sortClubTeams(teams: List<ClubTeamDto>): List<ClubTeamDto> =
        teams.sortedWith(compareBy({ it.league?.name ?: "" }, { it.name }))

    /**
     * Values are compared as text, and a missing value counts as empty and sorts first.
     */
    fun sortMatches(matches: List<ScheduleMatchDto>): List<ScheduleMatchDto> =
        matches.sortedWith(
            compareBy(
                { it.date ?: "" },
                { it.time ?: "" },
                { it.homeTeam?.name ?: "" },
                { it.guestTeam?.name ?: "" },
            ),
        )

    /**
     * The first occurrence wins, so entries from a beat duplicates in b.
     */
    fun mergeUniqueMatches(a: List<ScheduleMatchDto>, b: List<ScheduleMatchDto>): List<ScheduleMatchDto> {
        // For example, a = [1, 2] and b = [2, 3] gives ids [1, 2, 3].
        val seen = mutableSetOf<Int>()
        return buildList {
            (a + b).forEach { match ->
                if (seen.add(match.id)) add(match)
            }
        }
    }

    /**
     * The set keeps each name once, and blank or missing names are skipped before the alphabetical
     * sort.
     */
    fun leagueTeamNames(matches: List<ScheduleMatchDto>): List<String> =
        matches.flatMapTo(mutableSetOf()) { match ->
            listOfNotNull(
                match.homeTeam?.name?.takeIf { it.isNotBlank() },
                match.guestTeam?.name?.takeIf { it.isNotBlank() },
            )
        }.sorted()

    fun filterAdultLeagues(matches: List<ScheduleMatchDto>): List<ScheduleMatchDto> {
        // Youth leagues are recognised by a J/M age class or the word "jugend" in the league name
        val youthPattern = Regex("[JM]\\d|jugend", RegexOption.IGNORE_CASE)
        // A match without league details is kept, because the empty name matches nothing.
        return matches.filter { !youthPattern.containsMatchIn(it.leagueDetails?.name ?: "") }
    }

    fun applyTeamMatchScope(
        ownMatches: List<ScheduleMatchDto>,
        allMatches: List<ScheduleMatchDto>,
        scope: ScheduleMatchScope,
        ownTeamName: String,
        otherTeamName: String,
    ): List<ScheduleMatchDto> {
        // allMatches comes first, so its copy of a duplicate id is the one kept.
        val merged = sortMatches(mergeUniqueMatches(allMatches, ownMatches))
        return when (scope) {
            // When the team's own list is empty, the merged list is filtered by an exact home or
            // guest name match.
            ScheduleMatchScope.Own ->
                if (ownMatches.isNotEmpty()) sortMatches(ownMatches)
                else merged.filter { it.homeTeam?.name == ownTeamName || it.guestTeam?.name == ownTeamName }
            // A blank other-team name returns nothing instead of matching teams with blank names.
            ScheduleMatchScope.Other ->
                if (otherTeamName.isBlank()) emptyList()
                else merged.filter { it.homeTeam?.name == otherTeamName || it.guestTeam?.name == otherTeamName }
            ScheduleMatchScope.All -> merged
        }
    }

    /**
     * Keeps only teams whose league is present and has an id above zero.
     */
    fun teamsWithLeague(teams: List<ClubTeamDto>): List<ClubTeamDto> =
        teams.filter { it.league != null && (it.league?.id ?: 0) > 0 }
}
