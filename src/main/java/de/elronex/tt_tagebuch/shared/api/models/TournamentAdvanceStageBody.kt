/*
 * Serializable request body naming a club's tournament and stage indices to advance between.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/**
 * When decoding omits them, fromStageIndex becomes 1 and toStageIndex null.
 */
@Serializable
data class TournamentAdvanceStageBody(
    val clubId: Int,
    val tournamentId: Int,
    val fromStageIndex: Int? = 1,
    val toStageIndex: Int? = null
)
