/*
 * Serializable body carrying one flag that marks a tournament match active or inactive.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class TournamentMatchActiveBody(
    val isActive: Boolean,
)
