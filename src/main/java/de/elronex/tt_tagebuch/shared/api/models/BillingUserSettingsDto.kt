/*
 * Serializable holder of last-used billing values; each field is nullable and decodes as null when
 * absent.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class BillingUserSettingsDto(
    val lastHourlyRate: Double? = null,
    val lastSelfRecipientName: String? = null,
    val lastLocationText: String? = null,
)
