/*
 * Serializable body addressed to a club by id; startTime and message may be omitted, defaulting to
 * null.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class FriendlyMatchInvitationCreateBody(
    val toClubId: Int,
    val date: String,
    val startTime: String? = null,
    val matchName: String,
    val message: String? = null,
)
