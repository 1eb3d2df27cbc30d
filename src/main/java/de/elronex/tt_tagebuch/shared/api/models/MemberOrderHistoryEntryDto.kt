/*
 * Holds one history entry of a member order for kotlinx serialization; every field may be null.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/**
 * The null defaults let decoding succeed when any of these keys is missing.
 */
@Serializable
data class MemberOrderHistoryEntryDto(
    val id: Int? = null,
    val status: String? = null,
    val changedAt: String? = null,
    val cost: Double? = null,
    val paidAmount: Double? = null,
    val budget: Double? = null,
    val paidConfirmed: Boolean? = null
)
