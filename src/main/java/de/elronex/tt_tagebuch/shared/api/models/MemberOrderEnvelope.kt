/*
 * Pairs a success flag with an optional order, and absent keys decode to false and null.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class MemberOrderEnvelope(
    val success: Boolean = false,
    val order: MemberOrderDto? = null
)
