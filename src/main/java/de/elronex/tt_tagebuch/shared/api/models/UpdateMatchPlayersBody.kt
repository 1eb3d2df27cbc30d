/*
 * Holds a club id and three lists of player ids as a kotlinx-serializable body.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/**
 * Omitted lists decode as empty, so only clubId is required.
 */
@Serializable
data class UpdateMatchPlayersBody(
    val clubId: Int,
    val playersReady: List<Int> = emptyList(),
    val playersPlanned: List<Int> = emptyList(),
    val playersPlayed: List<Int> = emptyList(),
)
