/*
 * Serializable request body with club and tournament ids plus assignment entries (empty by
 * default); group count and maximum group size are optional and null by default.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class TournamentManualAssignGroupsBody(
    val clubId: Int,
    val tournamentId: Int,
    val assignments: List<ManualGroupAssignmentEntry> = emptyList(),
    val numberOfGroups: Int? = null,
    val maxGroupSize: Int? = null
)
