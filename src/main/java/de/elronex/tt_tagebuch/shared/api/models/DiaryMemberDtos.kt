package de.elronex.tt_tagebuch.shared.api.models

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
