/*
 * Describes a friendly match to be saved, with its schedule, its teams and their participants, its
 * score and its result rows, as a body that kotlinx.serialization can encode and decode.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/**
 * Only date, homeTeamName and guestTeamName lack defaults, so decoding fails without them, while
 * every other field takes its default value when the input leaves it out.
 */
@Serializable
data class FriendlyMatchSaveBody(
    val date: String,
    val time: String? = null,
    val homeTeamName: String,
    val guestTeamName: String,
    val matchSystem: String = "Braunschweiger System",
    val winningSets: Int = 3,
    val homeParticipants: List<FriendlyParticipantDto> = emptyList(),
    val guestParticipants: List<FriendlyParticipantDto> = emptyList(),
    val homeMatchPoints: Int = 0,
    val guestMatchPoints: Int = 0,
    val isCompleted: Boolean = false,
    val resultDetails: List<FriendlyResultRowDto> = emptyList(),
)
