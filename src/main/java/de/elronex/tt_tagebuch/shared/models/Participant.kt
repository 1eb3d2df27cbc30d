/*
 * Serializable attendance entry tying a member to a diary date; status defaults to "present", and
 * the embedded member is optional.
 */
package de.elronex.tt_tagebuch.shared.models

import kotlinx.serialization.Serializable

@Serializable
data class Participant(
    val id: Int,
    val memberId: Int,
    val diaryDateId: Int,
    val attendanceStatus: String = "present",
    val notes: String? = null,
    val groupId: Int? = null,
    val member: Member? = null
)
