/*
 * Serializable payload of five nullable fields, each defaulting to null, so callers set only the
 * values they supply.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class UpdateNestedPlanGroupActivityRequest(
    val predefinedActivityId: Int? = null,
    val duration: Int? = null,
    val durationText: String? = null,
    val orderId: Int? = null,
    val groupId: Int? = null
)
