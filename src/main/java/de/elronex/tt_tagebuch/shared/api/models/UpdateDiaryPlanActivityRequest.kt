package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/**
 * Every field but groupId defaults to null and is left out of the body when null. groupId has no
 * default, so a null groupId is sent as an explicit null ("no group").
 */
@Serializable
data class UpdateDiaryPlanActivityRequest(
    val predefinedActivityId: Int? = null,
    val customActivityName: String? = null,
    val duration: Int? = null,
    val durationText: String? = null,
    val orderId: Int? = null,
    val groupId: Int?
)
