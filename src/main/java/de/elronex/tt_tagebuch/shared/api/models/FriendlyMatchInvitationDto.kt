/*
 * Serializable record of a friendly-match invitation from one club to another, holding the
 * proposed date, name, status and acceptance details.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing when decoding, so an invitation without status reads as
 * "pending".
 */
@Serializable
data class FriendlyMatchInvitationDto(
    val id: Int,
    val fromClubId: Int,
    val toClubId: Int,
    val proposedDate: String,
    val proposedStartTime: String? = null,
    val proposedMatchName: String,
    val message: String? = null,
    val status: String = "pending",
    val createdByUserId: Int? = null,
    val acceptedByUserId: Int? = null,
    val acceptedAt: String? = null,
)
