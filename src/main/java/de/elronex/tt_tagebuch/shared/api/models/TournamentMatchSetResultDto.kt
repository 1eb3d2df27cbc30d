/*
 * Holds one set's points for each player; absent fields deserialize as null, and an absent set
 * number as 0.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class TournamentMatchSetResultDto(
    val set: Int = 0,
    val pointsPlayer1: Int? = null,
    val pointsPlayer2: Int? = null,
)
