/*
 * Models one activity entry of a diary date as a serializable record and derives its display title
 * from it. The title comes from the predefined activity's trimmed name, then its trimmed code,
 * then a caller-supplied label for timeblocks, and is otherwise empty.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/**
 * Fields with default values may be absent from the serialized input.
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

/**
 * Anzeige eines zugeordneten DB-Eintrags: vordefinierte Aktivität, sonst Fallback für Zeitblöcke.
 */
fun DiaryDateActivityItem.displayTitle(fallbackTimeblock: String): String {
    /**
     * displayLabel also accepts a null predefinedActivity and returns "" for it.
     */
    val fromPredefined = predefinedActivity.displayLabel()
    if (fromPredefined.isNotEmpty()) return fromPredefined
    /**
     * Example: a name of "  " and a null code yield "", so a timeblock gets fallbackTimeblock.
     */
    if (isTimeblock) return fallbackTimeblock
    return ""
}

fun PredefinedActivitySummary?.displayLabel(): String {
    if (this == null) return ""
    // Trimming makes a whitespace-only name count as empty, so the code is used.
    val n = name?.trim().orEmpty()
    if (n.isNotEmpty()) return n
    val c = code?.trim().orEmpty()
    if (c.isNotEmpty()) return c
    return ""
}

/**
 * Effektive Zeichendaten (eigene Zeichendaten bevorzugen, dann [PredefinedActivitySummary.images], sonst null).
 */
fun PredefinedActivitySummary?.drawingDataForDisplay(): String? =
    this?.drawingData?.takeIf { it.isNotBlank() }
        ?: this?.images?.firstNotNullOfOrNull { it.drawingData?.takeIf { d -> d.isNotBlank() } }
