/*
 * Serializable request body holding club and tournament ids, with classId optional and null when
 * absent.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class TournamentGetParticipantsBody(
    val clubId: Int,
    val tournamentId: Int,
    val classId: Int? = null
)
