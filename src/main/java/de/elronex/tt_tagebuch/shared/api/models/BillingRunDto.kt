/*
 * A billing run as the server returns it; only id is required, and every other field may be null.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class BillingRunDto(
    val id: Int,
    val status: String? = null,
    val selfRecipientName: String? = null,
    val periodStart: String? = null,
    val periodEnd: String? = null,
    val hourlyRate: Double? = null,
)
