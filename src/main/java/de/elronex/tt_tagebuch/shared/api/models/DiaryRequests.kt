/*
 * Request bodies for diary operations: creating a date and adding notes, tags, freeform
 * activities, participants, accidents and member notes and tags. Most of them pair the diary date
 * id with the ids they touch.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class CreateDiaryDateRequest(
    val date: String,
    val trainingStart: String,
    val trainingEnd: String,
    val excludeFromBilling: Boolean = false,
)

@Serializable
data class AddDiaryNoteRequest(
    val diaryDateId: Int,
    val content: String,
)

@Serializable
data class LinkDiaryTagRequest(
    val diaryDateId: Int,
    val tagId: Int,
)

@Serializable
data class AddFreeformActivityBody(
    val diaryDateId: Int,
    val description: String,
)

/**
 * Takes a memberId, not a participant row id like the ones AddMemberActivityParticipantsBody
 * carries.
 */
@Serializable
data class ParticipantMutationRequest(
    val diaryDateId: Int,
    val memberId: Int,
)

/**
 * Status string; isPresentParticipant treats "present" or a blank status as present and any other
 * value as not present.
 */
@Serializable
data class ParticipantStatusRequest(
    val attendanceStatus: String,
)

/**
 * No default on groupId: a null must reach the server as an explicit null ("remove from group").
 */
@Serializable
data class ParticipantGroupRequest(
    val groupId: Int?,
)

@Serializable
data class CreateAccidentBody(
    val clubId: Int,
    val memberId: Int,
    val diaryDateId: Int,
    val description: String,
)

@Serializable
data class AddDiaryMemberNoteBody(
    val memberId: Int,
    val diaryDateId: Int,
    val note: String,
)

@Serializable
data class DiaryMemberTagMutationBody(
    val diaryDateId: Int,
    val memberId: Int,
    val tagId: Int,
)
