/*
 * Decodes one group activity from API JSON, with a nested predefined-activity summary.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/**
 * All fields default to null, so JSON missing any key still decodes.
 */
@Serializable
data class GroupActivitySummary(
    val id: Int? = null,
    val orderId: Int? = null,
    val groupId: Int? = null,
    val duration: Int? = null,
    val durationText: String? = null,
    val groupPredefinedActivity: PredefinedActivitySummary? = null,
    /** Leinwand-JSON; kann fehlen oder `null` sein. */
    @Serializable(with = FlexibleNullableDrawingDataSerializer::class)
    val drawingData: String? = null,
)
