/*
 * Holds a billing template; decoding requires only id, and missing fields take defaults such as
 * version 1.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class BillingTemplateDto(
    val id: Int,
    val clubId: Int? = null,
    val name: String = "",
    val description: String? = null,
    val version: Int = 1
)
