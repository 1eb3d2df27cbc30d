/*
 * Verification answer with an ok flag, a message and a code, each null when missing.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ClickTtVerifyResponseDto(
    val ok: Boolean? = null,
    val message: String? = null,
    val code: String? = null,
)
