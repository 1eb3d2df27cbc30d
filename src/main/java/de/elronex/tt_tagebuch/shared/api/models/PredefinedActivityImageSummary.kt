/*
 * Serializable summary of a predefined activity image, decoded with kotlinx.serialization.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/**
 * Each field defaults to null, so decoding accepts input that omits it.
 */
@Serializable
data class PredefinedActivityImageSummary(
    val id: Int? = null,
    val imagePath: String? = null,
    @Serializable(with = FlexibleNullableDrawingDataSerializer::class)
    val drawingData: String? = null
)
