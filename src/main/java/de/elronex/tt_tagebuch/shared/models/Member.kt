/*
 * Holds one member's data as an immutable kotlinx.serialization record, with identity, club id,
 * optional profile fields, flags, training counters and contacts.
 */
package de.elronex.tt_tagebuch.shared.models

import kotlinx.serialization.Serializable

/**
 * Only id, firstName, lastName and clubId lack defaults, so decoding fails without them, while any
 * other missing field takes its default.
 */
@Serializable
data class Member(
    val id: Int,
    val firstName: String,
    val lastName: String,
    val clubId: Int,
    val active: Boolean = true,
    val birthDate: String? = null,
    val gender: String? = null,
    val ttr: Int? = null,
    val qttr: Int? = null,
    val testMembership: Boolean = false,
    val picsInInternetAllowed: Boolean = false,
    val memberFormHandedOver: Boolean = false,
    val adultReleaseApproved: Boolean = false,
    val adultReserveApproved: Boolean = false,
    val lastTraining: String? = null,
    val trainingParticipations: Int = 0,
    val notInTraining: Boolean = false,
    val missedTrainingWeeks: Int = 0,
    val latestImageUrl: String? = null,
    val contacts: List<MemberContact> = emptyList()
)
