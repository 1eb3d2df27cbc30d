/*
 * Holds one tournament match as read from JSON, with the player entries left as raw JSON elements
 * and per-set results as a nested list.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Every property has a default, so a JSON object missing any key still decodes; round falls back
 * to an empty string while other fields fall back to null or 0.
 */
@Serializable
data class TournamentMatchDto(
    val id: Int = 0,
    val tournamentId: Int? = null,
    val groupId: Int? = null,
    val classId: Int? = null,
    val groupRound: Int? = null,
    val round: String = "",
    val player1Id: Int? = null,
    val player2Id: Int? = null,
    @Serializable(with = FlexibleNullableBooleanSerializer::class)
    val isFinished: Boolean? = null,
    @Serializable(with = FlexibleNullableBooleanSerializer::class)
    val isActive: Boolean? = null,
    val result: String? = null,
    val tableNumber: Int? = null,
    val player1: JsonElement? = null,
    val player2: JsonElement? = null,
    val tournamentResults: List<TournamentMatchSetResultDto>? = null
)
