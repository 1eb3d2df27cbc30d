/*
 * Serializable save outcome with created and updated counts, each zero when omitted.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class TeamDocumentSaveResultDto(
    val created: Int = 0,
    val updated: Int = 0,
)
