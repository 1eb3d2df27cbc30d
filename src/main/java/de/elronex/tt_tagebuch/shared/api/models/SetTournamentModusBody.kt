/*
 * Serializable body that sets a club tournament's mode through a type string; both group settings
 * default to null when omitted.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class SetTournamentModusBody(
    val clubId: Int,
    val tournamentId: Int,
    val type: String,
    val numberOfGroups: Int? = null,
    val advancingPerGroup: Int? = null,
)
