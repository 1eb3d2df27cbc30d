/*
 * Holds a serializable summary of a predefined activity in which every field is optional, so
 * decoding falls back to the declared defaults.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/**
 * A missing images list decodes as empty rather than null, and drawingData is read through its own
 * custom serializer.
 */
@Serializable
data class PredefinedActivitySummary(
    val id: Int? = null,
    val name: String? = null,
    val code: String? = null,
    val imageLink: String? = null,
    val imageUrl: String? = null,
    @Serializable(with = FlexibleNullableDrawingDataSerializer::class)
    val drawingData: String? = null,
    val images: List<PredefinedActivityImageSummary> = emptyList(),
)
