package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so any may be omitted when decoding.
 */
@Serializable
data class UpdateDiaryPlanActivityRequest(
    val predefinedActivityId: Int? = null,
    val customActivityName: String? = null,
    val duration: Int? = null,
    val durationText: String? = null,
    val orderId: Int? = null,
    val groupId: Int? = null
)
