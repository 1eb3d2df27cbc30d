/*
 * Holds one club member as exchanged in JSON through kotlinx.serialization, covering personal
 * data, ratings, training statistics, contacts, images and external player ids in a single
 * immutable data class.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id lacks a default, so decoding fails when it is missing, while every other key may be
 * absent and then takes its default. Each SerialName repeats its property name, so the JSON keys
 * match the Kotlin names. Under default Json settings, an explicit null for firstName, lastName,
 * active or one of the lists fails decoding, while the nullable fields accept it.
 */
@Serializable
data class Member(
    val id: Int,
    @SerialName("firstName") val firstName: String = "",
    @SerialName("lastName") val lastName: String = "",
    @SerialName("clubId") val clubId: Int? = null,
    val active: Boolean = true,
    @SerialName("birthDate") val birthDate: String? = null,
    val gender: String? = null,
    val ttr: Int? = null,
    val qttr: Int? = null,
    val street: String? = null,
    val city: String? = null,
    @SerialName("postalCode") val postalCode: String? = null,
    val phone: String? = null,
    val email: String? = null,
    @SerialName("testMembership") val testMembership: Boolean? = null,
    @SerialName("picsInInternetAllowed") val picsInInternetAllowed: Boolean? = null,
    @SerialName("memberFormHandedOver") val memberFormHandedOver: Boolean? = null,
    @SerialName("clickTtApplicationSubmitted") val clickTtApplicationSubmitted: Boolean? = null,
    @SerialName("adultReleaseApproved") val adultReleaseApproved: Boolean? = null,
    @SerialName("adultReserveApproved") val adultReserveApproved: Boolean? = null,
    @SerialName("lastTraining") val lastTraining: String? = null,
    @SerialName("trainingParticipations") val trainingParticipations: Int? = null,
    @SerialName("notInTraining") val notInTraining: Boolean? = null,
    @SerialName("missedTrainingWeeks") val missedTrainingWeeks: Int? = null,
    @SerialName("trainingGroups") val trainingGroups: List<TrainingStatsTrainingGroup> = emptyList(),
    val contacts: List<MemberContactDto> = emptyList(),
    val images: List<MemberImageDto> = emptyList(),
    @SerialName("primaryImageId") val primaryImageId: Int? = null,
    @SerialName("primaryImageUrl") val primaryImageUrl: String? = null,
    @SerialName("imageUrl") val imageUrl: String? = null,
    @SerialName("hasImage") val hasImage: Boolean? = null,
    @SerialName("myTischtennisPlayerId") val myTischtennisPlayerId: String? = null,
    @SerialName("myTischtennisHistoryPlayerId") val myTischtennisHistoryPlayerId: String? = null
)
