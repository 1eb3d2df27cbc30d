/*
 * Serializable body with an optional table number, which is null when the field is omitted.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class TournamentMatchTableBody(
    val tableNumber: Int? = null,
)
