package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class UpdateClubSettingsBody(
    val greeting: String,
    val associationNumber: String,
    val countryCode: String,
    val stateCode: String?,
    val myTtNickname: String?,
    val dsbAutoFetchEnabled: Boolean,
    val dsbDataQualityRequirements: MemberDataQualityRequirements,
)

/**
 * Which member fields count as required on the member page (clubSettings.require*).
 */
@Serializable
data class MemberDataQualityRequirements(
    val requireStreet: Boolean = false,
    val requirePostalCode: Boolean = false,
    val requireCity: Boolean = false,
    val requirePhone: Boolean = false,
    val requireEmail: Boolean = false,
)
