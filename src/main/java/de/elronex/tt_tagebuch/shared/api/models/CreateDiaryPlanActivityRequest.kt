/*
 * Holds the data for creating a plan activity on one diary date, encodable by
 * kotlinx.serialization.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/**
 * On decoding, absent fields take their defaults, so only diaryDateId is required.
 */
@Serializable
data class CreateDiaryPlanActivityRequest(
    val diaryDateId: Int,
    val activity: String = "",
    val predefinedActivityId: Int? = null,
    val duration: Int? = null,
    val durationText: String? = null,
    val isTimeblock: Boolean = false,
    val groupId: Int? = null
)
