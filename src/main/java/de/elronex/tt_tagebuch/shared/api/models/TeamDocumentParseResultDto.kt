/*
 * Serializable parse outcome holding a match count, which is zero when the field is omitted.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class TeamDocumentParseResultDto(
    val matchesFound: Int = 0,
)
