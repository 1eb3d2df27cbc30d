/*
 * A club with its settings; only id is required, name defaults to empty and dsbAutoFetchEnabled to
 * false, and the remaining fields default to null.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class Club(
    val id: Int,
    val name: String = "",
    val greeting: String? = null,
    val associationNumber: String? = null,
    val countryCode: String? = null,
    val stateCode: String? = null,
    val myTtNickname: String? = null,
    val dsbAutoFetchEnabled: Boolean = false,
    val dsbDataQualityRequirements: MemberDataQualityRequirements? = null,
)
