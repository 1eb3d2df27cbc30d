/*
 * Serializable request body carrying a member's personal data, membership flags, ratings and
 * nested contact entries.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/**
 * Only firstname and lastname lack defaults, so decoding requires them; any other absent key takes
 * its default, such as active true and gender "unknown".
 */
@Serializable
data class MemberSetBody(
    val id: Int? = null,
    val firstname: String,
    val lastname: String,
    val street: String? = "",
    val city: String? = "",
    val postalCode: String? = null,
    val birthdate: String? = null,
    val phone: String? = "",
    val email: String? = "",
    val active: Boolean = true,
    val testMembership: Boolean = false,
    val picsInInternetAllowed: Boolean = false,
    val gender: String? = "unknown",
    val ttr: Int? = null,
    val qttr: Int? = null,
    val memberFormHandedOver: Boolean = false,
    val adultReleaseApproved: Boolean = false,
    val adultReserveApproved: Boolean = false,
    val contacts: List<MemberContactSetBody> = emptyList(),
)
