/*
 * An immutable snapshot of the club tournaments screen that the manager replaces via copy. The
 * defaults mean the Internal filter, an empty list, nothing selected, not loading and no error.
 */
package de.elronex.tt_tagebuch.shared.state

import de.elronex.tt_tagebuch.shared.api.models.InternalTournamentDetailDto
import de.elronex.tt_tagebuch.shared.api.models.InternalTournamentSummaryDto

data class ClubInternalTournamentsState(
    val filter: ClubTournamentDisplayFilter = ClubTournamentDisplayFilter.Internal,
    val tournaments: List<InternalTournamentSummaryDto> = emptyList(),
    val selectedId: Int? = null,
    val detail: InternalTournamentDetailDto? = null,
    val isLoadingList: Boolean = false,
    val isLoadingDetail: Boolean = false,
    val error: String? = null,
)
