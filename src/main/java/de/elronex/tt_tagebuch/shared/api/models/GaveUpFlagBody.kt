package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/** JSON `{ gaveUp }`. */
@Serializable
data class GaveUpFlagBody(
    val gaveUp: Boolean,
)
