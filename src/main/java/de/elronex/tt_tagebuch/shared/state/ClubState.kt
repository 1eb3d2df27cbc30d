/*
 * Immutable snapshot of the loaded clubs, the selected club id with its permissions, and the load
 * status; the defaults describe an empty, idle state.
 */
package de.elronex.tt_tagebuch.shared.state

import de.elronex.tt_tagebuch.shared.api.models.Club
import de.elronex.tt_tagebuch.shared.api.models.UserClubPermissions

data class ClubState(
    val clubs: List<Club> = emptyList(),
    val currentClubId: Int? = null,
    val currentPermissions: UserClubPermissions? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
)
