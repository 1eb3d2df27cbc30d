/*
 * A user's pending request to join a club; only userId is required, the user details may be
 * absent.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PendingUserClubJoinDto(
    val userId: Int,
    val user: PendingUserRefDto? = null,
)

@Serializable
data class PendingUserRefDto(
    val firstName: String? = null,
    val lastName: String? = null,
    val email: String? = null,
)
