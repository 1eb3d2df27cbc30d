/*
 * Serializable record of a predefined activity in which only id is required and every other field
 * is optional, defaulting to null when it is absent from the input.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/**
 * The drawingData field is decoded through its own dedicated nullable serializer rather than the
 * default one.
 */
@Serializable
data class PredefinedActivityDto(
    val id: Int,
    val name: String? = null,
    val code: String? = null,
    val description: String? = null,
    val duration: Int? = null,
    val durationText: String? = null,
    val imageLink: String? = null,
    @Serializable(with = FlexibleNullableDrawingDataSerializer::class)
    val drawingData: String? = null,
    val excludeFromStats: Boolean? = null,
)
