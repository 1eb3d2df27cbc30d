/*
 * Immutable snapshot that the read manager replaces through copy; the defaults mean nothing is
 * loaded, nothing is pending and there is no error.
 */
package de.elronex.tt_tagebuch.shared.state

import de.elronex.tt_tagebuch.shared.api.models.OfficialParticipationBucketDto
import de.elronex.tt_tagebuch.shared.api.models.OfficialTournamentListRowDto

data class OfficialTournamentsReadState(
    val tournaments: List<OfficialTournamentListRowDto> = emptyList(),
    val participationBuckets: List<OfficialParticipationBucketDto> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
)
