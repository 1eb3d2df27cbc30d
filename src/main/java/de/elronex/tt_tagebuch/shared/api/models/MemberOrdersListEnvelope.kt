/*
 * Wraps a success flag and a list of orders; both have defaults, so decoding tolerates either key
 * being absent.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class MemberOrdersListEnvelope(
    val success: Boolean = false,
    val orders: List<MemberOrderDto> = emptyList(),
)
