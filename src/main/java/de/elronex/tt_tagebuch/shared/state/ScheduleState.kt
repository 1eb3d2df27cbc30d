/*
 * Holds the schedule screen's data as one immutable snapshot and derives the visible matches from
 * it on every read. Matches from each source sit in their own list, and viewMode chooses which
 * list the computed properties use. Filtering, sorting and merging are handed to ScheduleLogic,
 * and updates are made by copying the state with changed fields.
 */
package de.elronex.tt_tagebuch.shared.state

import de.elronex.tt_tagebuch.shared.api.ScheduleLogic
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamDto
import de.elronex.tt_tagebuch.shared.api.models.FriendlyMatchInvitationDto
import de.elronex.tt_tagebuch.shared.api.models.LeagueTableRowDto
import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchDto
import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchScope
import de.elronex.tt_tagebuch.shared.api.models.ScheduleViewMode

data class ScheduleState(
    val viewMode: ScheduleViewMode = ScheduleViewMode.Team,
    val teams: List<ClubTeamDto> = emptyList(),
    val selectedTeamId: Int? = null,
    val ownMatches: List<ScheduleMatchDto> = emptyList(),
    val allMatches: List<ScheduleMatchDto> = emptyList(),
    val overallMatches: List<ScheduleMatchDto> = emptyList(),
    val friendlyMatches: List<ScheduleMatchDto> = emptyList(),
    val incomingFriendlyInvitations: List<FriendlyMatchInvitationDto> = emptyList(),
    val outgoingFriendlyInvitations: List<FriendlyMatchInvitationDto> = emptyList(),
    val leagueTable: List<LeagueTableRowDto> = emptyList(),
    val matchScope: ScheduleMatchScope = ScheduleMatchScope.Own,
    val otherTeamName: String = "",
    val isLoading: Boolean = false,
    val error: String? = null,
    val seasonId: Int? = null,
) {
    /**
     * Null when selectedTeamId is null or no id in teams matches it, for example after teams
     * reloads without that team.
     */
    val selectedTeam: ClubTeamDto?
        get() = teams.firstOrNull { it.id == selectedTeamId }

    val displayedMatches: List<ScheduleMatchDto>
        get() = when (viewMode) {
            ScheduleViewMode.Overall -> ScheduleLogic.sortMatches(overallMatches)
            // Adult mode reads the same overallMatches list, filtered before sorting.
            ScheduleViewMode.Adult -> ScheduleLogic.sortMatches(ScheduleLogic.filterAdultLeagues(overallMatches))
            ScheduleViewMode.Team -> {
                val team = selectedTeam
                // Team mode shows nothing until the selected team resolves; otherwise
                // applyTeamMatchScope gets both lists, matchScope and the two team names.
                if (team == null) emptyList()
                else ScheduleLogic.applyTeamMatchScope(
                    ownMatches = ownMatches,
                    allMatches = allMatches,
                    scope = matchScope,
                    ownTeamName = team.name,
                    otherTeamName = otherTeamName,
                )
            }
            ScheduleViewMode.Friendly -> ScheduleLogic.sortMatches(friendlyMatches)
        }

    /**
     * Built from allMatches and ownMatches merged by mergeUniqueMatches, whatever viewMode is.
     */
    val leagueTeamOptions: List<String>
        get() = ScheduleLogic.leagueTeamNames(ScheduleLogic.mergeUniqueMatches(allMatches, ownMatches))
}
