/*
 * Body naming the club and the requesting user for a club access decision.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ClubAccessDecisionBody(
    val clubId: Int,
    val requestingUserId: Int,
)
