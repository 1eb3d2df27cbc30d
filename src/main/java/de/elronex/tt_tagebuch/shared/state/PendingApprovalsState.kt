/*
 * Snapshot of the pending join requests, a loading flag and the last load error, or null.
 */
package de.elronex.tt_tagebuch.shared.state

import de.elronex.tt_tagebuch.shared.api.models.PendingUserClubJoinDto

data class PendingApprovalsState(
    val pending: List<PendingUserClubJoinDto> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
)
