/*
 * Serializable record of one freeform diary activity, tied to its diary date through diaryDateId.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class DiaryFreeformActivity(
    val id: Int,
    val description: String,
    val diaryDateId: Int,
)
