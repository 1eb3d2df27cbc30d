/*
 * Serializable pair of optional parse and save results, each null when absent from the input.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class TeamDocumentParseEnvelopeDto(
    val parseResult: TeamDocumentParseResultDto? = null,
    val saveResult: TeamDocumentSaveResultDto? = null,
)
