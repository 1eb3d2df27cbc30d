/*
 * Request body pairing a club and tournament id with optional, untyped JSON for stages and
 * advancement.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * The three JSON fields default to null, so decoding accepts bodies that omit them.
 */
@Serializable
data class TournamentUpsertStagesBody(
    val clubId: Int,
    val tournamentId: Int,
    val stages: JsonElement? = null,
    val advancement: JsonElement? = null,
    val advancements: JsonElement? = null
)
