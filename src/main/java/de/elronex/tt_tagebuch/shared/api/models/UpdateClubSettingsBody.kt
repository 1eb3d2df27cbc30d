package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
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
 * All five go on the wire, also when false (the encoder would drop a value equal to its default).
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class MemberDataQualityRequirements(
    @EncodeDefault val requireStreet: Boolean = false,
    @EncodeDefault val requirePostalCode: Boolean = false,
    @EncodeDefault val requireCity: Boolean = false,
    @EncodeDefault val requirePhone: Boolean = false,
    @EncodeDefault val requireEmail: Boolean = false,
)
