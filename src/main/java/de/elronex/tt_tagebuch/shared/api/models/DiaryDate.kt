package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/**
 * One training day of a club. The day's notes and tags come embedded, since the client reloads
 * them only through the date list.
 */
@Serializable
data class DiaryDate(
    val id: Int,
    val date: String,
    val clubId: Int? = null,
    val trainingStart: String? = null,
    val trainingEnd: String? = null,
    val excludeFromBilling: Boolean? = null,
    val diaryNotes: List<DiaryNote> = emptyList(),
    val diaryTags: List<DiaryTag> = emptyList(),
)

@Serializable
data class DiaryNote(
    val id: Int,
    val content: String = "",
)

@Serializable
data class DiaryTag(
    val id: Int,
    val name: String = "",
    val label: String? = null,
)
