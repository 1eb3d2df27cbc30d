/*
 * Holds one tournament participant row for kotlinx serialization: optional ids, nullable seeded
 * and gaveUp flags, and an optional member snippet.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding tolerates absent fields, with id falling back to 0 and
 * the rest to null.
 */
@Serializable
data class TournamentParticipantRowDto(
    val id: Int = 0,
    val tournamentId: Int? = null,
    val clubMemberId: Int? = null,
    val classId: Int? = null,
    val groupId: Int? = null,
    @Serializable(with = FlexibleNullableBooleanSerializer::class) val seeded: Boolean? = null,
    @Serializable(with = FlexibleNullableBooleanSerializer::class) val gaveUp: Boolean? = null,
    val member: TournamentParticipantMemberSnippetDto? = null,
)
