/*
 * Renders one row of the schedule list: the index picks a match, drawn as a ScheduleMatchCard with
 * the selected club's name and the view mode. Tapping the card stores the match in detailMatch.
 * Reading clubState and scheduleState here makes the row recompose when they change.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchDto
import de.elronex.tt_tagebuch.shared.api.models.ScheduleViewMode

internal class ScheduleMatchItemContent(
    private val visibleMatches: List<ScheduleMatchDto>,
    private val clubState: State<de.elronex.tt_tagebuch.shared.viewmodel.ClubListUiState>,
    private val clubId: Int,
    private val scheduleState: State<de.elronex.tt_tagebuch.shared.viewmodel.ScheduleUiState>,
    private val detailMatch: MutableState<ScheduleMatchDto?>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        val match = visibleMatches[index]
        // If no club has clubId, this is null and the card gets an empty name.
        val selectedTeamName = clubState.value.clubs.firstOrNull { it.id == clubId }?.name
        val selectedTeamName2 = selectedTeamName.orEmpty()
        // Every view mode except Team counts as league mode.
        val isLeagueMode = scheduleState.value.viewMode != ScheduleViewMode.Team

        // Keyed on match, so the same click lambda survives recomposition until the row shows a
        // different match.
        val onClick = remember(match) {
            { detailMatch.value = match }
        }
        ScheduleMatchCard(
            match = match,
            selectedTeamName = selectedTeamName2,
            isLeagueMode = isLeagueMode,
            onClick = onClick,
        )
    }
}
