/*
 * Training groups, their weekly training times and the bodies for creating and editing both. The
 * create and update bodies for times require weekday, start and end. The update body for a time
 * carries no trainingGroupId, so it cannot move a time to another group.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/**
 * A club training group. /api/training-times fills trainingTimes; /api/training-groups fills
 * members.
 */
@Serializable
data class TrainingGroupDto(
    val id: Int,
    val name: String = "",
    val sortOrder: Int? = null,
    val isPreset: Boolean = false,
    val trainingTimes: List<TrainingTimeDto> = emptyList(),
    val members: List<TrainingGroupMemberBrief> = emptyList(),
)

/**
 * Only id is required; names default to empty strings.
 */
@Serializable
data class TrainingGroupMemberBrief(
    val id: Int,
    val firstName: String = "",
    val lastName: String = "",
)

/**
 * weekday follows the JS convention: 0 = Sunday … 6 = Saturday. Times are "HH:mm".
 */
@Serializable
data class TrainingTimeDto(
    val id: Int,
    val trainingGroupId: Int? = null,
    val weekday: Int = 0,
    val startTime: String = "",
    val endTime: String? = null,
)

@Serializable
data class CreateClubTrainingGroupBody(
    val name: String,
)

@Serializable
data class UpdateClubTrainingGroupBody(
    val name: String,
    val sortOrder: Int? = null,
)

/**
 * weekday uses the same 0–6 convention as TrainingTimeDto; endTime is required here though
 * optional in the reply.
 */
@Serializable
data class CreateTrainingTimeBody(
    val trainingGroupId: Int,
    val weekday: Int,
    val startTime: String,
    val endTime: String,
)

@Serializable
data class UpdateTrainingTimeBody(
    val weekday: Int,
    val startTime: String,
    val endTime: String,
)
