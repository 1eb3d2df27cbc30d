package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/**
 * One attendance row of a diary date; id is the row id (used by the member-activity links), not
 * the member id.
 */
@Serializable
data class DiaryTrainingParticipant(
    val id: Int,
    val memberId: Int,
    val diaryDateId: Int? = null,
    val attendanceStatus: String? = null,
    val groupId: Int? = null,
)

/**
 * A row without status (freshly added) or with "present" counts as present; "excused",
 * "cancelled" and any other status do not.
 */
fun DiaryTrainingParticipant.isPresentParticipant(): Boolean {
    val st = attendanceStatus?.trim()?.lowercase()
    return st.isNullOrEmpty() || st == "present"
}

@Serializable
data class AccidentReportDto(
    val id: Int,
    val memberId: Int? = null,
    val diaryDateId: Int? = null,
    val description: String? = null,
)

@Serializable
data class MemberGroupPhotoDto(
    val id: Int,
    val title: String? = null,
    val description: String? = null,
    val imageUrl: String? = null,
)

@Serializable
data class MemberGroupPhotoListResponse(
    val photos: List<MemberGroupPhotoDto> = emptyList(),
)
