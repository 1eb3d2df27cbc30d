/*
 * Serializable link record joining one participant to one diary-date activity by their ids.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class DiaryMemberActivityLink(
    val id: Int,
    val diaryDateActivityId: Int,
    val participantId: Int,
)
