package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/**
 * Every field except id has a default, so payloads that omit them still decode; drawingData uses
 * its own serializer.
 */
@Serializable
data class DiaryDateActivityItem(
    val id: Int,
    val orderId: Int = 0,
    val isTimeblock: Boolean = false,
    val duration: Int? = null,
    val durationText: String? = null,
    val groupId: Int? = null,
    val planGroup: DiaryPlanGroupSummary? = null,
    val predefinedActivity: PredefinedActivitySummary? = null,
    @Serializable(with = FlexibleNullableDrawingDataSerializer::class)
    val drawingData: String? = null,
    val groupActivities: List<GroupActivitySummary> = emptyList(),
)
