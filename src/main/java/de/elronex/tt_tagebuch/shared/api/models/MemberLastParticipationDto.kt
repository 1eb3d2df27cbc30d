/*
 * A member's latest participation, tied to a diary date; every field is optional.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class MemberLastParticipationDto(
    val id: Int? = null,
    val diaryDateId: Int? = null,
    val date: String? = null,
    val activity: String? = null,
)
