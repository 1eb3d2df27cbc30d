/*
 * Serializable data for a new member order: only item must be given, and every other field
 * defaults to requested, zero or false.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class MemberOrderCreateBody(
    val item: String,
    val status: String = "requested",
    val cost: Double = 0.0,
    val paidAmount: Double = 0.0,
    val budget: Double = 0.0,
    val paidConfirmed: Boolean = false
)
