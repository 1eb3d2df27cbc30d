/*
 * ClickTt account status and whether a password is stored, both optional.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ClickTtAccountStatusDto(
    val status: String? = null,
    val hasPassword: Boolean? = null,
)
