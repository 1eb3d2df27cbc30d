/*
 * Holds one order's item, status, cost, paid amount, budget and confirmation flag; none has a
 * default, so decoding needs every field.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class MemberOrderPatchBody(
    val item: String,
    val status: String,
    val cost: Double,
    val paidAmount: Double,
    val budget: Double,
    val paidConfirmed: Boolean,
)
