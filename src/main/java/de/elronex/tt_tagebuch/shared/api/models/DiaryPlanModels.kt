package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/** A training group of one diary date (`/api/group`). */
@Serializable
data class DiaryPlanGroup(
    val id: Int,
    val name: String = "",
    val lead: String? = null,
)

/** The group a plan item is assigned to, as embedded in [DiaryDateActivityItem.planGroup]. */
@Serializable
data class DiaryPlanGroupSummary(
    val id: Int? = null,
    val name: String? = null,
)

/** lead has no default, so a null lead is sent as an explicit null. */
@Serializable
data class CreateTrainingGroupBody(
    val clubId: Int,
    val diaryDateId: Int,
    val name: String,
    val lead: String?,
)

@Serializable
data class UpdateTrainingGroupBody(
    val clubId: Int,
    val diaryDateId: Int,
    val name: String,
    val lead: String?,
)

/** Sent as the body of `DELETE /api/group/{id}`. */
@Serializable
data class DeleteTrainingGroupBody(
    val clubId: Int,
    val diaryDateId: Int,
)

/** participantIds are participant row ids ([DiaryTrainingParticipant.id]), not member ids. */
@Serializable
data class AddMemberActivityParticipantsBody(
    val participantIds: List<Int>,
)

@Serializable
data class UpdateDiaryPlanActivityOrderRequest(
    val orderId: Int,
)

/**
 * A group activity inside a time block. timeblockId names the plan item (time block) that holds
 * it; the app sends null, and the server then uses the last time block of the date.
 */
@Serializable
data class AddDiaryPlanGroupActivityRequest(
    val clubId: Int,
    val diaryDateId: Int,
    val groupId: Int,
    val activity: String,
    val predefinedActivityId: Int?,
    val timeblockId: Int?,
    val duration: Int?,
    val durationText: String?,
)
