/*
 * Wraps a billing-settings response; missing fields decode as success false and settings null.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class BillingSettingsEnvelope(
    val success: Boolean = false,
    val settings: BillingUserSettingsDto? = null
)
