/*
 * Billing request body whose single locale field defaults to "de-DE".
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class BillingGenerateBody(
    val locale: String = "de-DE",
)
