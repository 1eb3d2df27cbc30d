/*
 * Holds the serializable parameters for creating a billing run: a template id, a month range, an
 * hourly rate, optional recipient, IBAN, location and date texts, and flags for omitting each.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/**
 * When decoding, the fields with defaults may be missing from the input, but templateId,
 * monthFrom, monthTo and hourlyRate are required and decoding fails without them.
 */
@Serializable
data class BillingCreateRunBody(
    val templateId: Int,
    val monthFrom: String,
    val monthTo: String,
    val selfRecipientName: String? = null,
    val iban: String? = null,
    val ibanWithoutCountry: Boolean = false,
    val hourlyRate: Double,
    val sessionLabel: String? = null,
    val sameAccountCheckbox: Boolean = false,
    val omitSelfRecipientName: Boolean = false,
    val omitIban: Boolean = false,
    val omitLocationText: Boolean = false,
    val omitDocumentDate: Boolean = false,
    val omitSessionLabel: Boolean = false,
    val locationText: String? = null,
    val documentDate: String? = null,
)
