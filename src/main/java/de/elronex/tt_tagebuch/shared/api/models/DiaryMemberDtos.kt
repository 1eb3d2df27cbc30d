package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/** A note on one member for one diary date (also the member-detail notes). */
@Serializable
data class DiaryMemberNoteDto(
    val id: Int,
    val memberId: Int? = null,
    val diaryDateId: Int? = null,
    val content: String? = null,
)

/** A tag linked to one member for one diary date. */
@Serializable
data class DiaryMemberTagLinkDto(
    val id: Int? = null,
    val tagId: Int? = null,
    val tag: DiaryTag? = null,
)

/**
 * DiaryMemberTag — ID kommt aus [tag].id, sonst über [tagId], sonst 0.
 */
fun DiaryMemberTagLinkDto.tagDefinitionId(): Int = tag?.id ?: tagId ?: 0

/**
 * Label beats name and blank values are skipped. After that, id 7 gives "Tag 7", and a missing id
 * (0) gives plain "Tag".
 */
fun DiaryMemberTagLinkDto.tagDisplayName(): String {
    val lab = tag?.label?.takeIf { it.isNotBlank() }
    if (lab != null) return lab
    val nm = tag?.name?.takeIf { it.isNotBlank() }
    if (nm != null) return nm
    val id = tagDefinitionId()
    if (id > 0) return "Tag $id"
    return "Tag"
}
